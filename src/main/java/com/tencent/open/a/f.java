package com.tencent.open.a;

import android.os.Environment;
import android.text.TextUtils;

import com.tencent.open.utils.Global;

import java.io.File;

/**
 * Log levels used by the static helpers: 1, 2, 4, 8 and 16.
 */
public class f {
	public static volatile f a_5;
	
	protected static final b c_3;

	static {
		int cacheIntOption = c.r;
		long cacheLongOption = c.s;
		// Resolved once during class initialisation, so the package name and storage state at
		// first use fix the directory for the life of the process.
		File cacheDir = c();
		c_3 = new b(cacheDir,
				cacheIntOption, c.l, c.m,
				c.g, c.n, 10,
				c.j, cacheLongOption);
	}
	
	protected a b;
	
	public static f a() {
		// The second check inside the lock stops two threads from each building an instance. The
		// instance is read once outside the lock, since b() may clear a_5 at any time.
		f instance = a_5;
		if (instance == null) {
			synchronized (f.class) {
				if (a_5 == null) {
					a_5 = new f();
				}
				instance = a_5;
			}
		}
		return instance;
	}
	
	private f() {
		b = new a(c_3);
	}

	/**
	 * The second writer only receives the entry when the level passes the configured filter.
	 */
	protected void a(int level, String tag, String msg, Throwable throwable) {
		// Every entry reaches this first writer with no level filtering.
		e.a.b(level, Thread.currentThread(), System.currentTimeMillis(), tag, msg, throwable);
		if (d.a.a(c.b, level)) {
			a writer = b;
			// Null after d() has run, so entries logged after shutdown reach only the first
			// writer.
			if (writer == null) {
				return;
			}
			writer.b(level, Thread.currentThread(), System.currentTimeMillis(), 
					tag, msg, throwable);
		}
	}
	
	public static final void a(String tag, String msg) {
		a().a(1, tag, msg, null);
	}
	
	public static final void b(String tag, String msg) {
		a().a(2, tag, msg, null);
	}

	public static final void a(String tag, String msg, Throwable throwable) {
		a().a(2, tag, msg, throwable);
	}
	
	public static final void c(String tag, String msg) {
		a().a(4, tag, msg, null);
	}

	public static final void d(String tag, String msg) {
		a().a(8, tag, msg, null);
	}
	
	public static final void e(String tag, String msg) {		
		a().a(16, tag, msg, null);
	}
	
	public static final void b(String tag, String msg, Throwable throwable) {
		a().a(16, tag, msg, throwable);
	}
	
	public static void b() {
		synchronized (f.class) {
			// Calling a() here builds an instance if none exists, only to shut it down.
			a().d();
			if (a_5 != null) {
				// Cleared so the next a() builds a new writer over the same shared c_3.
				a_5 = null;
			}
		}
	}
	
	protected static File c() {
		String packageName = Global.getPackageName();
		// A null or empty package name falls back to the "default" folder.
		if (TextUtils.isEmpty(packageName)) {
			packageName = "default";
		}
		String dirPath = c.h + File.separator + packageName;

		// External storage is used only when it is present and above the c.k threshold
		d.d_2 storage = d.c.b();
		if (storage != null && storage.c() > c.k) {
			return new File(Environment.getExternalStorageDirectory(), dirPath);
		}
		return new File(Global.getFilesDir(), dirPath);
	}
	
	protected void d() {
		if (b != null) {
			b.a();
			b.b();
			b = null;
		}
	}

}
