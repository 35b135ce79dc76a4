/*
 * Connects to a nearby peer over TCP, asks it for one video ad the device lacks, and saves and
 * processes the received archive. createNewAdFetchClient asks the connection database whether it
 * is time to contact the address, starts the client on its own thread and records the connection.
 * run sends a greeting and the public key, then reads lines. A CONN_CLI reply triggers a request
 * for a wanted ad ID, or END_CONN if there is none. A FILE_READY reply stores the ad metadata,
 * requests the zip and reads its bytes from the same stream. When the socket ends up closed, the
 * disconnect is recorded.
 */
package com.telnotia.android.clients;

import android.content.Context;

import com.telnotia.android.Log.Log;
import com.telnotia.android.ads.AdsSettingKey;
import com.telnotia.android.ads.OlAds.AdFileMetaMap;
import com.telnotia.android.ads.OlAds.AdMeta;
import com.telnotia.android.ads.OlAds.OLAdsDownloader;
import com.telnotia.android.db.connCliDB.ConnCliDBShim;
import com.telnotia.android.db.postDB.PostDBShim;
import com.telnotia.android.db.postHistoryDB.PostHistoryDBShim;
import com.telnotia.android.file.InternalFileHandler;
import com.telnotia.android.notification.DownloadNotificationManager;
import com.telnotia.android.notification.NotificationHelper;
import com.telnotia.android.post.Post;
import com.telnotia.android.profile.Profile;
import com.telnotia.android.settings.Settings;
import com.telnotia.android.utils.OLConstants;
import com.telnotia.android.utils.OtherUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.ArrayList;

public class AdFetchClient implements Runnable {
    private static final String TAG = "AdFetchClient";
    private String serverAddress;
    private int serverPort;
    Context context;
    /**
     * Holds the candidate ad IDs left after the constructor's filtering; selectAdId picks from
     * them in order.
     */
    ArrayList<String> adIds;
    private String pubK;
    Profile profile;
    Post post;
    InternalFileHandler ifh;
    NotificationHelper notificationHelper;
    File internalStorageDir;
    AdFileMetaMap adFileMetaMap;
    ConnCliDBShim connCliDBShim;
    /**
     * Set in run and shared by the handlers, so replies from handleConnCLI and receiveFile go out
     * only after run has connected.
     */
    BufferedWriter writer;

    String currChannelName = "";
    String currChannelID = "";
    String currChannelDesc = "";
    String currPostDesc = "";


    public AdFetchClient(String ip, int port, Context context, ArrayList<String> adIDs) {
        Log.d(TAG,"New client created!"+ip+" :"+port);
        this.serverAddress = ip;
        this.serverPort = port;
        this.context = context;
        // Starts empty and is filled by filterAdIds, so the caller's list itself is not kept.
        this.adIds = new ArrayList<String>();
        this.ifh = new InternalFileHandler(context);
        this.internalStorageDir = ifh.getInternalDir();
        this.notificationHelper = new NotificationHelper(context);
        profile = new Profile(context);
        post = new Post(context);
        // The key read from profile storage, sent in the CONN_CLI_REQ line.
        this.pubK = profile.getPubKfromStorageB64x();
        adFileMetaMap = AdFileMetaMap.getInstance();
        connCliDBShim = new ConnCliDBShim(context);

        //skip ad IDs that are already stored as ads or being downloaded
        filterAdIds(adIDs);

    }

    /**
     * Keeps, in order, only IDs that are neither stored as ads nor downloading; duplicates in the
     * input are kept.
     */
    private void filterAdIds(ArrayList<String> adsId){
        for(String adId:adsId){
            boolean isAdAlreadyExist = post.isPostInAds(adId) || post.isPostDownloading(adId);
            if (!isAdAlreadyExist){
                adIds.add(adId);
            }
        }

    }

    @Override
    public void run() {
        Socket socket = null;
        try {
            socket = new Socket(serverAddress, serverPort);
            Log.d(TAG,"Connected to server: " + serverAddress + ":" + serverPort);
            InputStream input = socket.getInputStream();
            OutputStream output = socket.getOutputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            writer = new BufferedWriter(new OutputStreamWriter(output));
            DataInputStream dataInputStream = new DataInputStream(input);
            DataOutputStream dataOutputStream = new DataOutputStream(output);

            socket.setReceiveBufferSize(1048576); // for better recv speed
            socket.setSendBufferSize(1048576); // for better send speed

            // Send a message to the server
            sendText(writer,"TEXT: init_comm_4m_cli");
            // The key is sent right after the greeting; the server's CONN_CLI reply starts ad
            // selection.
            sendText(writer,"CONN_CLI_REQ:"+pubK);

            String response;


            // readLine returns null when the server closes the stream, which ends the loop and
            // leads to the socket close.
            while ((response = reader.readLine()) != null) {
                Log.d(TAG,"Received from server: " + response);

                 /*
                    Protocol:
                    client sends CONN_CLI_REQ:<pubKey>, server replies CONN_CLI:
                    client sends FILE_REQ:<adId>, server replies FILE_READY:<ad meta>
                    client sends FILE_SEND:<adId>.zip, server sends the file bytes
                    client then sends END_CONN:
                 */

                if(response.startsWith("FILE_READY:")){
                    // 11 is the length of FILE_READY:, which leaves only the ad metadata string.
                    response = response.substring(11);
                    handle_file_ready(response,input);

                }else if(response.startsWith("FILE_ERROR:")){
                    Log.d(TAG,"FILE_ERROR received! "+response.substring(11));
                }else if(response.startsWith("CONN_CLI:")){

                    // 9 is the length of CONN_CLI:.
                    response = response.substring(9);
                    Log.d(TAG,"CONN_CLI received!"+response);
                    handleConnCLI(response);
                }else{
                    Log.d(TAG,"invalid format!");
                }
            }

            socket.close();
        } catch (IOException e) {
            // On an I/O failure the socket is also closed when it exists, so the disconnect below
            // is still recorded.
            e.printStackTrace();
            try {
                if (socket != null) socket.close();
            } catch (IOException ignored) {
            }
        }

        // Nothing is recorded when socket is null, which happens when the Socket constructor
        // itself threw.
        if (socket != null && socket.isClosed()) {
            Log.d(TAG,"socketcli being removed from cli_created! "+socket.getInetAddress().getHostAddress());
            connCliDBShim.onClientDisconnected(socket.getInetAddress().getHostAddress(),"","AdFetchClient");
        }
    }

    /**
     * The connection database decides timing per address and client type; a null or empty address
     * starts nothing even when it is time.
     */
    public static void createNewAdFetchClient(String Ip, Context context, ArrayList<String> adIDs){
        ConnCliDBShim connCliDBShim = new ConnCliDBShim(context);
        String status = connCliDBShim.getStatus(Ip,"AdFetchClient");
        boolean isTimeToConnect = connCliDBShim.isToConnectNow(Ip,"AdFetchClient");
        Log.d(TAG,"Client status:"+status+" addr:"+Ip+" "+isTimeToConnect);

        //create a new client only when it is time to connect
        if(isTimeToConnect){
            if(Ip != null && !Ip.equals("")){
                // The application context is passed so the client thread does not hold the
                // caller's context.
                AdFetchClient adFetchClient = new AdFetchClient(Ip, OLConstants.PORT_NUMBER, context.getApplicationContext(),adIDs);
                Thread thread_ad_client = new Thread(adFetchClient);
                thread_ad_client.start();
                // The connection is recorded as soon as the thread starts, before the socket has
                // connected.
                connCliDBShim.onClientConnected(Ip,"","AdFetchClient");
            }
        }else{
            Log.d(TAG,"not time to connect");
        }

    }


    /**
     * Returns the first candidate that is not stored, not downloading and not in post history. It
     * returns an empty string when none qualify or when the ad count has reached
     * MAX_NUMBER_OF_OLADS_CAN_COEXISTS. Example: with 3 ads available and a max of 3, the check 3
     * < 3 fails.
     */
    private String selectAdId(){
        PostDBShim postDBShim = new PostDBShim(context);
        PostHistoryDBShim postHistoryDBShim = new PostHistoryDBShim(context);

        long numOfAdsAvailable = postDBShim.availableAdsCount();
        long maxNumOfAdsAllowed = Long.parseLong(Settings.getSetting(context, AdsSettingKey.MAX_NUMBER_OF_OLADS_CAN_COEXISTS,AdsSettingKey.MAX_NUMBER_OF_OLADS_CAN_COEXISTS_DEF));

        if(numOfAdsAvailable < maxNumOfAdsAllowed){
            //one more ads can be accepted, then filter out ads that exist already
            for (String adid : adIds) {
                boolean isAdAlreadyExist = post.isPostInAds(adid) || post.isPostDownloading(adid)
                        || postHistoryDBShim.is_exist_post(adid);
                if (!isAdAlreadyExist){
                    return adid;
                }
            }
            return "";
        }else{
            return "";
        }

    }

    /**
     * Registers the metadata in the shared AdFileMetaMap under its ad ID, then requests
     * <adId>.zip. It reads exactly the announced size from the raw stream before the read loop
     * resumes.
     */
    private void handle_file_ready(String fileInfo, InputStream inputStream){
        AdMeta adMeta = new AdMeta(fileInfo);
        String fileName = adMeta.getAdID()+".zip";
        long size_in_bytes = Long.parseLong(adMeta.getSizeInBytes());

        //add the mdata about the file to the map
        adFileMetaMap.addNewToAdMetaMap(adMeta.getAdID(),adMeta);

        Log.d(TAG,"file_ready received! "+fileName);
        String resp = "FILE_SEND:"+fileName;
        sendText(writer,resp);

        receiveFile(inputStream,fileName,size_in_bytes);
    }
    /**
     * The response text is ignored: a non-empty selection requests that ad, otherwise the
     * connection is ended.
     */
    public void handleConnCLI(String response){
        String selectedAdID = selectAdId();
        if(selectedAdID.length()>0){
            String resp = "FILE_REQ:"+selectedAdID;
            sendText(writer,resp);
            return;
        }
        processEndOfConn();
    }

    public void processEndOfConn(){
        sendText(writer,"END_CONN:");
        Log.d(TAG,"END_CONN");
    }
    /**
     * Writes one newline-terminated line and flushes it at once so the peer sees it; empty text is
     * not sent, and write errors are swallowed.
     */
    private void sendText(BufferedWriter bufferedWriter, String text){
        if(!text.isEmpty()) {
            try {
                bufferedWriter.write(text + "\n");
                bufferedWriter.flush();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Streams the announced number of bytes into the download temp folder. It then ends the
     * connection and hands the ad ID, the file name without .zip, to OLAdsDownloader for
     * processing.
     */
    private void receiveFile(InputStream inputStream, String fileName,long sizeInBytes){
        Log.d(TAG,"receive starts "+fileName);

        try{
            // The first four characters of the file name label the progress notification.
            DownloadNotificationManager downloadNotificationManager = new DownloadNotificationManager(context, "Receiving ", fileName.substring(0,4));

            File outputDir = new File(ifh.internalStorageDir, ifh.DIR_DOWNLOAD_TEMP);
            File outputFile = new File(outputDir, fileName);
            String outputDirPath = outputDir.getCanonicalPath() + File.separator;
            // Rejects names such as ../x.zip that would resolve outside the download temp folder;
            // the IOException is caught below, so no file is written.
            if(!outputFile.getCanonicalPath().startsWith(outputDirPath)){
                throw new IOException("file name outside download directory");
            }
            FileOutputStream outputStream = new FileOutputStream(outputFile);

            byte[] buffer = new byte[1048576];
            int bytesRead;
            double pOld = -5;
            // Loops until the announced size is reached; each read may return fewer bytes than the
            // buffer holds.
            for (long totalBytesRead = 0; totalBytesRead < sizeInBytes; totalBytesRead += bytesRead) {
                bytesRead = inputStream.read(buffer);
                // A return of -1 means the stream ended before the size was reached, which aborts
                // the receive.
                if(bytesRead < 0){
                    throw new IOException("stream ended before file was complete");
                }
                // The percentage is taken from the bytes read before this chunk, and progress is
                // updated only when it rose more than one point. Since pOld starts at -5, the
                // first chunk (0%) always updates. Example: for a 200 MB file, 50 MB read gives
                // 25.0; with pOld at 23.5 the rise of 1.5 triggers an update.
                double pNew = (double) (totalBytesRead*100)/sizeInBytes;
                if(pNew-pOld > 1){
                    Log.d(TAG,"BR:"+(bytesRead/1024)+"KB"+" totB:"+(totalBytesRead/1000000)+"/"+(sizeInBytes/1000000)+"MB p:"+(long)pNew+"%");
                    pOld=pNew;
                    downloadNotificationManager.updateProgress((int) pNew);
                }

                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.close();

            // END_CONN is sent as soon as the bytes are saved, before the ad is processed.
            processEndOfConn();

            OLAdsDownloader olAdsDownloader = new OLAdsDownloader(context);

            // length()-4 strips .zip; for example ab12.zip becomes ab12.
            boolean download_success = olAdsDownloader.processAdsAfterDownload(fileName.substring(0,fileName.length()-4),false);

            if(!download_success){
                Log.d(TAG,"Ad downloaded file process failed: "+fileName);
            }else{
                Log.d(TAG,"successfully received & processed "+fileName);
                // The notification reports the received size as the data saved.
                notificationHelper.createNotification("New OffLine Video ads available","Internet saved:"+ OtherUtils.byteToReadableSize(sizeInBytes,"2"),fileName,true);
            }

            // Runs whether or not processing succeeded, but is skipped when an exception
            // interrupted the receive.
            downloadNotificationManager.completeDownload();

        }catch (FileNotFoundException e){
            Log.d(TAG,"receive abrupt FileNotFound "+fileName);

        }catch (IOException e){
            Log.d(TAG,"receive abrupt IOException "+fileName);

        }
        Log.d(TAG,"receive ends "+fileName);
    }
}
