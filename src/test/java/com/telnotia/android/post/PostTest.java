/*
 * Tests how Post moves a post between storage areas, how ZipUtil and movePostToDownload report
 * archive errors, how PostValidation checks signed meta, and the online path through
 * PostDownloader. storePost writes a signed post as the editor does. sendToDownloadTemp zips it
 * into send temp, copies the zip into download temp and deletes the original, so
 * movePostToDownload can only rebuild the post from the zip. Each test starts from the same
 * database and directory setup the app runs at start.
 */
package com.telnotia.android.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.telnotia.android.AppHarness;
import com.telnotia.android.adm.JsonSign;
import com.telnotia.android.crypto.CryptoUtils;
import com.telnotia.android.db.DBinitializer;
import com.telnotia.android.db.postDB.PostDBShim;
import com.telnotia.android.db.settingDB.SettingDBShim;
import com.telnotia.android.file.InternalFileHandler;
import com.telnotia.android.profile.Profile;
import com.telnotia.android.settings.SettingKey;
import com.telnotia.android.utils.ChecksumCalculator;
import com.telnotia.android.utils.JsonSorter;
import com.telnotia.android.utils.ZipUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PostTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final InternalFileHandler ifh = new InternalFileHandler(context);

    @Before
    public void startAsTheAppDoes() {
        new DBinitializer(context);
        ifh.createRequiredSubDirectory();
    }

    /** A post stored as the editor stores it: signed, key-sorted meta beside its video. */
    private String storePost(String description) throws Exception {
        // A fixed date and sfw score keep the meta identical across runs apart from the
        // description passed in.
        String meta = "{\"version\":\"1.0\",\"post_description\":\"" + description + "\",\"post_date\":1700000000000,"
                + "\"sfw\":{\"sfwArr\":[90.0],\"sfwScore\":90},"
                + "\"files\":[{\"id\":\"v.mp4\",\"type\":\"video\",\"width\":720,\"height\":1280}]}";
        // The meta is signed, then its keys are sorted recursively; the post id is the sign
        // block's msg in the result.
        String signed = JsonSorter.sortJsonByKeysRecursively(JsonSign.signJson(context, 3, meta));
        String id = new JSONObject(signed).getJSONObject("sign").getString("msg");
        // Folder and meta file are both named by the id, with the video beside them.
        ifh.writeToFile(ifh.DIR_POST + "/" + id, id, signed);
        ifh.writeToFile(ifh.DIR_POST + "/" + id, "v.mp4", "video bytes");
        return id;
    }

    /** Zips the post for sending, hands the zip to download temp as a peer receives it, drops the original. */
    private void sendToDownloadTemp(String id) {
        // movePostToSend must succeed, leaving the post as <id>.zip in send temp.
        assertTrue(new Post(context).movePostToSend(id));
        ifh.copyFile(ifh.getFullPath(ifh.DIR_SEND_TEMP, id + ".zip"), ifh.getFullPath(ifh.DIR_DOWNLOAD_TEMP, id + ".zip"));
        // With the original gone, a post found in download afterwards can only have come from the
        // zip.
        ifh.deleteFolder(ifh.getFullPath(ifh.DIR_POST, id));
    }

    @Test
    public void sentPostIsAcceptedBackAsADownload() throws Exception {
        String id = storePost("hello");
        sendToDownloadTemp(id);

        Post post = new Post(context);
        // The zip's file name, with its extension, is what movePostToDownload takes.
        assertTrue(post.movePostToDownload(id + ".zip"));
        assertEquals(Collections.singletonList(id), post.getDownloadedPost());
        assertEquals("video bytes", ifh.readFromTextFile(ifh.DIR_DOWNLOAD + "/" + id, "v.mp4"));
        // Download temp must be empty afterwards, so the zip is not left behind.
        assertTrue(ifh.getAllFiles(ifh.DIR_DOWNLOAD_TEMP, false).isEmpty());
    }

    @Test
    public void changedPostIsRefusedAndRemoved() throws Exception {
        String id = storePost("hello");
        String dir = ifh.DIR_POST + "/" + id;
        // The description is changed after signing, so the stored content no longer matches its id
        // and signature.
        ifh.writeToFile(dir, id, ifh.readFromTextFile(dir, id).replace("hello", "hullo"));
        sendToDownloadTemp(id);

        // The changed post must be refused, its zip cleared from download temp and nothing created
        // in download.
        assertFalse(new Post(context).movePostToDownload(id + ".zip"));
        assertTrue(ifh.getAllFiles(ifh.DIR_DOWNLOAD_TEMP, false).isEmpty());
        assertFalse(ifh.isExists(ifh.DIR_DOWNLOAD, id));
    }

    /** A file that can't be read fails the zip; an archive cut short is refused, not half taken. */
    @Test
    public void archiveErrorsAreReportedNotPassedOver() throws Exception {
        String id = storePost("hello");
        String dir = ifh.DIR_POST + "/" + id;
        // A symbolic link to a missing target cannot be read, so zipFiles must return false
        // instead of skipping it.
        Files.createSymbolicLink(Paths.get(ifh.getFullPath(dir, "gone.mp4")), Paths.get("/nonexistent/gone.mp4"));
        assertFalse(ZipUtil.zipFiles(ifh.getFullPath(ifh.DIR_POST, id), ifh.getFullPath(ifh.DIR_SEND_TEMP, id + ".zip")));

        // 64 KiB of seeded random bytes hardly compress, so cutting the archive in half lands
        // inside the video entry.
        byte[] video = new byte[64 * 1024];
        new Random(1).nextBytes(video);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(id + "/" + id));
            zip.write(ifh.readFromTextFile(dir, id).getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry(id + "/v.mp4"));
            zip.write(video);
        }
        // Only the first half of the archive bytes is written.
        Files.write(Paths.get(ifh.getFullPath(ifh.DIR_DOWNLOAD_TEMP, id + ".zip")), Arrays.copyOf(bytes.toByteArray(), bytes.size() / 2));
        assertFalse(new Post(context).movePostToDownload(id + ".zip"));
        assertFalse(ifh.isExists(ifh.DIR_DOWNLOAD, id));
    }

    @Test
    public void postThatCannotBeMovedIntoDownloadIsNotReportedDownloaded() throws Exception {
        String id = storePost("hello");
        sendToDownloadTemp(id);
        // The download directory is replaced by a plain file, so moving the post into it cannot
        // succeed.
        File download = new File(ifh.internalStorageDir, ifh.DIR_DOWNLOAD);
        ifh.deleteFolder(download.getPath());
        assertTrue(download.createNewFile());

        assertFalse(new Post(context).movePostToDownload(id + ".zip"));
        // Even on failure the zip is cleared from download temp.
        assertTrue(ifh.getAllFiles(ifh.DIR_DOWNLOAD_TEMP, false).isEmpty());
    }

    /** Writes meta as downloaded post id: its signature block, then the text from "version" on. */
    private boolean isValidPost(String id, String signature, String fromVersion) {
        // The signature block comes before "version", and fromVersion supplies the rest of the
        // text, including the closing brace.
        String meta = "{\"signature\":" + signature + ",\"" + fromVersion;
        ifh.writeToFile(ifh.DIR_DOWNLOAD_TEMP + "/" + id, id, meta);
        return new PostValidation().isValidPost(id, ifh);
    }

    @Test
    public void downloadedMetaIsValidOnlyWithItsOwnSignatureAndBadMetaIsRefused() {
        AppHarness.resetProfileKeys();
        Profile profile = new Profile(context);
        // The meta text from "version" on, with the profile's public key as channel_id.
        String original = "version\":\"1.0\",\"channel_id\":\"" + profile.getPubKfromStorageB64x()
                + "\",\"post_description\":\"first\",\"files\":[]}";
        String edited = original.replace("first", "second");
        // Each id is the SHA-256 checksum of the exact meta text that follows the signature, so
        // changing "first" to "second" yields a different id.
        String editedId = ChecksumCalculator.calculateChecksumStringBase64x("{\"" + edited, "SHA-256");
        String originalId = ChecksumCalculator.calculateChecksumStringBase64x("{\"" + original, "SHA-256");
        // Each signature is made over the bytes its id decodes to.
        String editedSign = profile.signMessage(CryptoUtils.base64xToByteArray(editedId)).getJSONString();
        String originalSign = profile.signMessage(CryptoUtils.base64xToByteArray(originalId)).getJSONString();

        assertTrue(isValidPost(editedId, editedSign, edited));
        // A signature over the original's id must not validate the edited meta.
        assertFalse(isValidPost(editedId, originalSign, edited));
        // The same signature with its "extra" field removed must be refused.
        assertFalse(isValidPost(editedId, editedSign.replaceAll(",\"extra\":\"[^\"]*\"", ""), edited));
        // Meta that lacks "version" must be refused.
        assertFalse(isValidPost("noVersion", editedSign, "channel\":\"x\"}"));
    }

    @Test
    public void onlinePostIsDownloadedCheckedAndStored() throws Exception {
        String id = storePost("online");
        new Post(context).movePostToSend(id);
        File zipFile = new File(ifh.getFullPath(ifh.DIR_SEND_TEMP, id + ".zip"));
        byte[] zip = Files.readAllBytes(zipFile.toPath());
        // The SHA-256 of the zip bytes is sent as filehash, so the download can be checked against
        // it.
        String hash = ChecksumCalculator.calculateChecksumFileBase64x(zipFile, "SHA-256");
        ifh.deleteFolder(ifh.getFullPath(ifh.DIR_POST, id));

        // A local HTTP server on a free port serves the zip at /p.zip.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/p.zip", ex -> {
            ex.sendResponseHeaders(200, zip.length);
            ex.getResponseBody().write(zip);
            ex.close();
        });
        server.start();
        try {
            SettingKey.setDefaultValues(context);
            // force_online_download_cnt is set to 1 on top of the defaults before the list is
            // handed over.
            new SettingDBShim(context).setSetting("force_online_download_cnt", "1");
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/p.zip";
            // The response is a one-entry list giving id, url, size in bytes and filehash.
            new PostDownloader(context).onJsonResponse("[{\"id\":\"" + id + "\",\"url\":\"" + url
                    + "\",\"size\":\"" + zip.length + "\",\"filehash\":\"" + hash + "\"}]");

            PostDBShim db = new PostDBShim(context);
            // Polls at most 200 times 25 ms, about 5 seconds, idling the main looper each time so
            // callbacks posted there run.
            for (int i = 0; i < 200 && !db.isPostExists(id); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(db.isPostExists(id));
            assertEquals("video bytes", ifh.readFromTextFile(ifh.DIR_DOWNLOAD + "/" + id, "v.mp4"));
        } finally {
            // Stops the server even when an assertion fails.
            server.stop(0);
        }
    }
}
