/*
 * Support screen built on DrawerActivity with the activity_support layout. Its public handlers
 * take a View, the signature used for click handlers named in layout XML. callAlipay opens a fixed
 * address with whatever app handles ACTION_VIEW. copyText puts the clicked view's content
 * description on the clipboard and confirms with a toast.
 */
package org.fenvefen.app.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.Toast;

import org.fenvefen.app.R;

public class SupportActivity extends DrawerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        initView();
    }

    /********************************** Handler Functions ***********************************/
    public void callAlipay(View view) {
        String url = "https://qr.alipay.com/PAYMENT_CODE_PLACEHOLDER";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    public void copyText(View view) {
        // The copied text is the view's content description, not its displayed text, so each
        // copyable view must carry the text there.
        copySinceHoneycomb(view.getContentDescription());
        Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show();
    }

    private void copySinceHoneycomb(CharSequence text) {
        ClipboardManager clipboard = (ClipboardManager)
                getSystemService(Context.CLIPBOARD_SERVICE);
        // "label" is the clip's description; only the text is what gets pasted.
        ClipData clip = ClipData.newPlainText("label", text);
        clipboard.setPrimaryClip(clip);
    }

    private void initView() {
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_support;
    }
}
