package app.server;

import android.text.Html;

import com.elrerex.app.privacygallery.hide.HM;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Serves one hidden folder to a browser on the same network: "/" is the index page (the asset
 * index.html with the folder's title, the licence notice for unlicensed users and one picture per
 * file), "/img/N" the bytes of the N-th file. Only the files passed in are ever served.
 */
public class FileServer extends BaseFileServer {

    private final File root;
    private final boolean licensed;
    private final String title;
    private final String licenseMsg;
    private final ArrayList filePaths;
    private final String indexHtml;

    /**
     * Relative paths are taken under root. The server is listening when this returns.
     */
    public FileServer(int port, File root, boolean licensed, String title, String licenseMsg,
                      ArrayList filePaths, String indexHtml) throws IOException {
        super(port);
        this.root = root;
        this.licensed = licensed;
        this.title = title == null ? "" : title;
        this.licenseMsg = licenseMsg == null ? "" : licenseMsg;
        this.filePaths = filePaths == null ? new ArrayList() : new ArrayList(filePaths);
        this.indexHtml = indexHtml == null ? "" : indexHtml;
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        if (uri == null || "/".equals(uri) || "/index.html".equals(uri)) {
            return newFixedLengthResponse(Response.Status.OK, MIME_HTML, buildIndexPage());
        }
        if (uri.startsWith("/img/")) {
            int index;
            try {
                index = Integer.parseInt(uri.substring("/img/".length()));
            } catch (NumberFormatException e) {
                index = -1;
            }
            if (index >= 0 && index < filePaths.size()) {
                File file = toFile((String) filePaths.get(index));
                return serveFile(file, getMimeTypeForFile(HM.stripHideTag(file.getName())));
            }
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
    }

    private File toFile(String path) {
        File file = new File(path);
        return file.isAbsolute() || root == null ? file : new File(root, path);
    }

    String buildIndexPage() {
        StringBuilder images = new StringBuilder();
        for (int i = 0; i < filePaths.size(); i++) {
            String name = HM.stripHideTag(toFile((String) filePaths.get(i)).getName());
            images.append("<a href=\"/img/").append(i).append("\"><img src=\"/img/").append(i)
                .append("\" alt=\"").append(Html.escapeHtml(name)).append("\"></a>\n");
        }
        return indexHtml.replace("{{title}}", Html.escapeHtml(title))
            .replace("{{license}}", licensed ? "" : "<p class=\"license\">" + Html.escapeHtml(licenseMsg) + "</p>")
            .replace("{{images}}", images.toString());
    }
}
