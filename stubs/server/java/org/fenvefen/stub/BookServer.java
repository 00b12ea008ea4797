/*
 * Stand-in for the book server that ServerUtils names, which can't be reached here: a small HTTP
 * server on 127.0.0.1 that serves the sample books kept as files under stubs/server/books/<id>/
 * ("0" is the book with its chapter list, "1", "2", ... its chapters, and its images and cover).
 *
 *   /ch/all               the book list: {"num": n, "books": [every book's "0"]}
 *   /ch/<book>/<name>     one file of a book: "0", a chapter, an image or the cover <book>.jpg
 *   /zip/<book>.zip       the book's files as a flat zip, built when asked for
 *   anything else         404
 *
 * Alone: java stubs/server/java/org/fenvefen/stub/BookServer.java [port], then start the app with
 * -Dzybd.server=http://127.0.0.1:<port>.
 */
package org.fenvefen.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BookServer {
    /** The setting that ServerUtils reads for the server address. */
    public static final String SETTING = "zybd.server";

    private final File books;
    private final HttpServer server;

    public BookServer(File books, int port) throws IOException {
        this.books = books;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts one server for this process on a free port and points the app at it. */
    public static synchronized void startForApp() throws IOException {
        if (System.getProperty(SETTING) == null) {
            System.setProperty(SETTING, new BookServer(new File("stubs/server/books"), 0).address());
        }
    }

    public static void main(String[] args) throws IOException {
        BookServer server = new BookServer(new File("stubs/server/books"),
                args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Serving stubs/server/books at " + server.address());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        byte[] body = null;
        if (parts.length == 3 && parts[1].equals("ch") && parts[2].equals("all")) {
            body = bookList();
        } else if (parts.length == 4 && parts[1].equals("ch")) {
            File file = new File(new File(books, parts[2]), parts[3]);
            body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        } else if (parts.length == 3 && parts[1].equals("zip") && parts[2].endsWith(".zip")) {
            body = zip(new File(books, parts[2].substring(0, parts[2].length() - ".zip".length())));
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private byte[] bookList() throws IOException {
        File[] dirs = books.listFiles(File::isDirectory);
        Arrays.sort(dirs);
        StringBuilder list = new StringBuilder();
        for (File dir : dirs) {
            list.append(list.length() == 0 ? "" : ",")
                    .append(new String(Files.readAllBytes(new File(dir, "0").toPath()), StandardCharsets.UTF_8));
        }
        return ("{\"num\": " + dirs.length + ", \"books\": [" + list + "]}").getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] zip(File dir) throws IOException {
        File[] files = dir.listFiles(File::isFile);
        if (files == null) {
            return null;
        }
        Arrays.sort(files);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File file : files) {
                zip.putNextEntry(new ZipEntry(file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
