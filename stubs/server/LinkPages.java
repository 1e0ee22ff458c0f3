// Stands in for a web page that a link in a conversation names, served by MessagingServer, so that a link preview has a page to read.
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Answers /pages/help: an HTML page whose head names its title, description, site name and image
 * (the og: properties a link preview reads), and /pages/help.png, that image (one solid colour).
 */
public class LinkPages {

    static final String PATH = "/pages/help";
    static final String TITLE = "Help centre";
    static final String DESCRIPTION = "Answers to the questions asked most about your account";
    static final String SITE_NAME = "Altarex";

    /**
     * The answer to a request for a page or its image, or null when the path is not one of them.
     */
    MockResponse answer(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        if (path.equals(PATH)) {
            String html = "<!DOCTYPE html><html><head><title>" + TITLE + "</title>"
                    + "<meta property=\"og:title\" content=\"" + TITLE + "\">"
                    + "<meta property=\"og:description\" content=\"" + DESCRIPTION + "\">"
                    + "<meta property=\"og:site_name\" content=\"" + SITE_NAME + "\">"
                    + "<meta property=\"og:image\" content=\"" + PATH + ".png\">"
                    + "</head><body><h1>" + TITLE + "</h1><p>" + DESCRIPTION + "</p></body></html>";
            return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(html);
        }
        if (path.equals(PATH + ".png")) {
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(image()));
        }
        return null;
    }

    private static byte[] image() {
        BufferedImage image = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0x2E7D32));
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return png.toByteArray();
    }
}
