// Stand-in replacement server for the app's backend (stubs/server): text recognition (OCR).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

/**
 * POST mobile/service/aws/ocr (forms-api.md §2): the body is a text-detection request
 * {"requests": [{"image": {"content": BASE64}, "features": [{"type": "TEXT_DETECTION"}]}]}; each
 * image is written to a temporary file and read by Debian's tesseract ({@code tesseract FILE
 * stdout}; the command can be changed with the system property stubserver.tesseract). The answer
 * has one entry per request, shaped as the app reads it:
 * {"responses": [{"textAnnotations": [{"description": "AB\n12", "locale": "en"}]}]}. An image
 * without text gets an empty entry {} (no textAnnotations), as a text-detection service answers.
 * 400 image_required / invalid_image for a missing or unreadable image, 503 ocr_unavailable when
 * tesseract cannot be run.
 */
public final class OcrRoutes implements Routes {
  private static final long TIMEOUT_SECONDS = 60;

  @Override
  public void register(Router r, Store store) {
    r.post("/mobile/service/aws/ocr", this::ocr);
  }

  private Reply ocr(Request q) throws IOException, InterruptedException {
    q.user();
    JsonArray requests = Json.arrOf(q.jsonObject(), "requests");
    if (requests == null || requests.size() == 0) {
      throw HttpError.badRequest("image_required");
    }
    JsonArray responses = new JsonArray();
    for (JsonElement e : requests) {
      JsonObject image = e.isJsonObject() ? Json.objOf(e.getAsJsonObject(), "image") : null;
      String content = Json.str(image, "content");
      if (content == null || content.isBlank()) {
        throw HttpError.badRequest("image_required");
      }
      byte[] bytes;
      try {
        bytes = Base64.getMimeDecoder().decode(content);
      } catch (IllegalArgumentException ex) {
        throw HttpError.badRequest("invalid_image");
      }
      String text = recognise(bytes);
      JsonObject response = new JsonObject();
      if (!text.isEmpty()) {
        JsonArray annotations = new JsonArray();
        annotations.add(Json.obj("locale", "en", "description", text));
        response.add("textAnnotations", annotations);
      }
      responses.add(response);
    }
    return Reply.json(Json.obj("responses", responses));
  }

  /** The text tesseract reads in the image, trimmed ("" when it finds none). */
  static String recognise(byte[] image) throws IOException, InterruptedException {
    Path file = Files.createTempFile("stub-ocr-", ".img");
    Path out = Files.createTempFile("stub-ocr-", ".txt");
    try {
      Files.write(file, image);
      Process p;
      try {
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("stubserver.tesseract", "tesseract"),
            file.toString(), "stdout").redirectError(ProcessBuilder.Redirect.DISCARD)
            .redirectOutput(out.toFile());
        // One thread: tesseract's OpenMP threads make a small image take seconds instead of 0.1 s.
        pb.environment().putIfAbsent("OMP_THREAD_LIMIT", "1");
        p = pb.start();
      } catch (IOException ex) {
        throw new HttpError(503, "ocr_unavailable");
      }
      if (!p.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
        p.destroyForcibly();
        throw new HttpError(503, "ocr_unavailable");
      }
      if (p.exitValue() != 0) {
        throw HttpError.badRequest("invalid_image");
      }
      // One line break between lines, as a text-detection description has them.
      return Files.readString(out, StandardCharsets.UTF_8).replace("\f", "").trim()
          .replaceAll("\\s*\n\\s*", "\n");
    } finally {
      Files.deleteIfExists(file);
      Files.deleteIfExists(out);
    }
  }
}
