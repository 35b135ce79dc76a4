/*
 * Runs one pull session with a peer over a plain TCP socket. After connecting it sends an init
 * line and its public key, then reads newline-delimited messages and dispatches on their prefix.
 * An INDEX line lists post and ad ids: ads go to a separate ad fetch client, and at most one
 * missing post is requested per index, or the session ends when nothing is missing. A FILE_READY
 * line announces a zip's id, size and hash; the raw bytes are then read from the same input
 * stream, checked, moved into place and recorded, and another index is requested. A CONN_CLI line
 * lists further peer addresses, for which new clients may be started.
 */
package com.telnotia.android.socketComm;

import android.content.Context;

import com.telnotia.android.Log.Log;
import com.telnotia.android.R;
import com.telnotia.android.clients.AdFetchClient;
import com.telnotia.android.db.connCliDB.ConnCliDBShim;
import com.telnotia.android.db.netUsage.NetUsageDBShim;
import com.telnotia.android.db.postDB.PostDBManager;
import com.telnotia.android.db.postHistoryDB.PostHistoryDBManager;
import com.telnotia.android.db.postHistoryDB.PostHistoryDBShim;
import com.telnotia.android.file.InternalFileHandler;
import com.telnotia.android.notification.DownloadNotificationManager;
import com.telnotia.android.notification.NotificationHelper;
import com.telnotia.android.post.Post;
import com.telnotia.android.profile.Profile;
import com.telnotia.android.utils.ChecksumCalculator;
import com.telnotia.android.utils.LocalBroadcast;
import com.telnotia.android.utils.OLConstants;
import com.telnotia.android.utils.OtherUtils;
import com.telnotia.android.utils.TimeUtil;
import com.telnotia.android.videoPlayer.ShortsData;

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
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance runs on its own thread; createNewSocketClient builds one, starts it and records it
 * in the connection database.
 */
public class SocketClient implements Runnable {

    /**
     * Client-type key passed to every ConnCliDBShim status, connect and disconnect call, so these
     * records stay separate from other client kinds.
     */
    private static String CLI_TYPE="SocketClient";
    private String serverAddress;
    private String pubK;
    private int serverPort;
    static String TAG="SockCli";
    String currChannelName="";
    String currChannelID="";
    String currChannelDesc="";
    String currPostDesc="";
    PostHistoryDBShim postHistoryDBShim;
    File internalStorageDir;
    Context context;
    NotificationHelper notificationHelper;
    /**
     * Set only in run once the socket is open; handleConnCLI, processEndOfConn and receiveFile
     * send through it, so they depend on run having got that far.
     */
    BufferedWriter writer;
    Profile profile;
    ConnCliDBShim connCliDBShim;
    InternalFileHandler ifh;
    Post post;
    /**
     * The public key is read from profile storage once, here, and is later sent in the
     * CONN_CLI_REQ handshake line.
     */
    public SocketClient(String address, int port, Context context) {
        Log.d(TAG,"New Socket client created!"+address+" :"+port);
        this.serverAddress = address;
        this.serverPort = port;
        this.context=context;
        ifh= new InternalFileHandler(context);
        internalStorageDir= ifh.getInternalDir();
        this.notificationHelper= new NotificationHelper(context);
        this.profile= new Profile(context);
        this.post= new Post(context);
        this.pubK= profile.getPubKfromStorageB64x();
        this.postHistoryDBShim = new PostHistoryDBShim(context);

        this.connCliDBShim=new ConnCliDBShim(context);
    }

    @Override
    public void run() {
        Socket socket = null;
        try {

            socket = new Socket(serverAddress, serverPort);
            Log.d(TAG, "Connected to server: " + serverAddress + ":" + serverPort);
            InputStream input = socket.getInputStream();
            OutputStream output = socket.getOutputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            writer = new BufferedWriter(new OutputStreamWriter(output));
            DataInputStream dataIn= new DataInputStream(input);
            DataOutputStream dataOut= new DataOutputStream(output);


            // The 1 MB socket buffers match the 1 MB read buffer used in receiveFile.
            socket.setReceiveBufferSize(1 * 1024 * 1024); // 1MB
            socket.setSendBufferSize(1 * 1024 * 1024); // 1MB

            // Handshake order: the init text line goes first, then the request carrying this
            // device's public key.
            sendText(writer,"TEXT: init_comm_4m_cli");

            sendText(writer,"CONN_CLI_REQ:"+pubK);

            // Ends when readLine returns null because the peer closed the stream, or when an index
            // yields no post request.
            while (true) {
                String message = reader.readLine();
                if (message == null) {
                    break;
                }
                Log.d(TAG, "Received from server: " + message);
                if (message.startsWith("TEXT:")) {
                    // The prefix "TEXT:" is 5 characters long, so the content starts at index 5;
                    // the other branches strip their own prefix lengths the same way.
                    String content = message.substring(5);
                    Log.d(TAG, "Text received! " + content);

                } else if (message.startsWith("INDEX:")) {
                    String content = message.substring(6);
                    Log.d(TAG, "index received! " + content);
                    // A false result means no post needs downloading, so the client sends END_CONN
                    // and leaves the loop.
                    boolean post_req_sent= processIndex(writer, content);
                    if (post_req_sent){
                        Log.d(TAG, "index processed! " + content);
                    }else {
                        processEndOfConn();
                        break;
                    }
                } else if (message.startsWith("FILE_READY:")) {
                    String content = message.substring(11);
                    // The file bytes are consumed from the raw input stream here before the loop
                    // reads its next line; the boolean result is ignored.
                    handle_file_ready(content, input);

                } else if (message.startsWith("FILE_ERROR:")) {
                    String content = message.substring(11);
                    Log.d(TAG, "FILE_ERROR received! " + content);

                } else if (message.startsWith("CONN_CLI:")) {
                    String content = message.substring(9);
                    Log.d(TAG,"CONN_CLI received!"+content);
                    handleConnCLI(content);
                }else {
                    Log.d(TAG, "invalid format!");
                }
            }

            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (socket != null) socket.close();
            } catch (IOException ignored) {
            }
        }
        // If the Socket constructor threw, socket stays null and no disconnect is recorded;
        // otherwise the peer's address is marked disconnected under CLI_TYPE.
        if (socket != null && socket.isClosed()) {
            Log.d(TAG,"socketcli being removed from cli_created delayed! "+socket.getInetAddress().getHostAddress());
            connCliDBShim.onClientDisconnected(socket.getInetAddress().getHostAddress(),"",CLI_TYPE);
        }
    }

    /**
     * Missing keys keep their defaults (size -2, empty name or hash), and those defaults fail the
     * final check. If parsing fails part-way, fields read before the failure keep their values.
     * For {"id":"abc","size":"1024","filehash":"h"}, the name is abc.zip and the size is 1024.
     */
    private boolean handle_file_ready(String content, InputStream input) {
        long file_size=-2;
        String file_name="";
        String file_hash="";
        try {
            JSONObject jsonObject= new JSONObject(content);
            if (jsonObject.has("id")){
                file_name=jsonObject.getString("id")+".zip";
            }
            if (jsonObject.has("size")){
                file_size=Long.parseLong(jsonObject.getString("size"));
            }
            if (jsonObject.has("filehash")){
                file_hash=jsonObject.getString("filehash");
            }
        } catch (Exception e) {
            Log.e(TAG,"error while parsing file ready json");
        }

        File downloadTempDir = new File(ifh.internalStorageDir, ifh.DIR_DOWNLOAD_TEMP);
        // Rejects ids such as "../x" that would resolve outside the download temp directory before
        // anything is requested or written.
        if (!file_name.equals("") && !isInsideDir(downloadTempDir, file_name)) {
            Log.e(TAG,"invalid file name in file ready json");
            return false;
        }

        // All three fields must be present, and a size of 0 is accepted. FILE_SEND asks the peer
        // to start streaming, and receiveFile reads those bytes straight away.
        if (!file_name.equals("") && file_size>=0 && !file_hash.equals("")){
            Log.d(TAG,"file_ready received! "+file_name);
            sendText(writer,"FILE_SEND:"+file_name);
            receiveFile(input,file_name,file_size,file_hash);
            return true;
        }else {
            return false;
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and links. Appending the separator stops a
     * sibling such as "tempX" from passing as inside "temp". An IOException counts as outside.
     */
    private boolean isInsideDir(File dir, String name) {
        try {
            String base = dir.getCanonicalPath();
            String target = new File(dir, name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public void handleConnCLI(String ipList_str) {

        sendText(this.writer,"INDEX_REQ:");

        String[] ipList=ipList_str.split(",");
        for (String ip : ipList) {
            InetAddress inetAddress = null;
            try {
                inetAddress = InetAddress.getByName(ip);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            if (inetAddress != null &&
                    !inetAddress.isLoopbackAddress() &&
                    inetAddress.isSiteLocalAddress()) {
                Log.d(TAG,"creating new socket client ip:"+ip);
                createNewSocketClient(ip,context);
            }

        }

    }

    /**
     * Static so it can be called without an instance. The status is only logged, and the
     * database's isToConnectNow answer alone decides whether to connect. The client is recorded as
     * connected right after its thread starts, before its socket is open.
     */
    public static void createNewSocketClient(String ip,Context context) {
        ConnCliDBShim connCliDBShim= new ConnCliDBShim(context);
        String status=connCliDBShim.getStatus(ip,CLI_TYPE);
        boolean toConnectNow= connCliDBShim.isToConnectNow(ip,CLI_TYPE);

        Log.d(TAG,"Client status:"+status+" addr:"+ip+" "+toConnectNow);

            if (toConnectNow){
                SocketClient socketClient = new SocketClient(ip,
                         OLConstants.PORT_NUMBER,context);
                Thread clientThread = new Thread(socketClient);
                clientThread.start();
                connCliDBShim.onClientConnected(ip,"",CLI_TYPE);
            }else {
                Log.d(TAG, "already a socket client running!");
            }
    }

    /**
     * If the JSON does not parse, json_obj stays null, and the ads lookup then throws inside the
     * second try. Both lists stay empty, so false is returned and the connection ends. A missing
     * "posts" key still lets "ads" be read. Null or empty ids are skipped.
     */
    private boolean processIndex(BufferedWriter writer, String index_t) {
        Log.d(TAG,"processIndex",index_t);
        // {"posts":["11","12"],"ads":["11","12"]}

        Log.d(TAG,"processIndex",index_t);
        ArrayList<String> posts= new ArrayList<>();
        ArrayList<String> ads= new ArrayList<>();
        JSONObject json_obj=null;
        try {
            json_obj= new JSONObject(index_t);
            JSONArray posts_idx= json_obj.getJSONArray("posts");
            for (int i = 0; i < posts_idx.length(); i++) {
                String post_id=posts_idx.getString(i);
                if (post_id!=null && !post_id.equals("")){
                    posts.add(post_id);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            JSONArray ads_idx=json_obj.getJSONArray("ads");
            for (int i = 0; i < ads_idx.length(); i++) {
                String ad_id= ads_idx.getString(i);
                if (ad_id!=null && !ad_id.equals("")){
                    ads.add(ad_id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        if (ads.size()>0){
            // Ads are fetched by their own client against the same server address, independent of
            // the post request below.
            AdFetchClient.createNewAdFetchClient(serverAddress,context,ads);
        }
        boolean file_req_sent=false;
        for (String post_id : posts) {
            // A post is requested only if it is not stored, not currently downloading, and absent
            // from the post history. For posts ["11","12"] where 11 is stored, FILE_REQ:12 is sent
            // and true is returned.
            boolean file_send_req_needed= !post.isPostExist(post_id)
                    && !post.isPostDownloading(post_id)
                    && !postHistoryDBShim.is_exist_post(post_id);
            if(file_send_req_needed){
                Log.d(TAG,"processIndex ","Requesting post:"+post_id);
                file_req_sent=true;

                sendText(writer,"FILE_REQ:"+post_id);

                // Only one request per index; receiveFile sends INDEX_REQ when it finishes, so the
                // next missing post is picked from the next index.
                break;
            }
        }
        return file_req_sent;
    }

    public void processEndOfConn() {
        sendText(writer,"END_CONN:");
        Log.d(TAG,"END_CONN");
    }

    /**
     * Appends the newline that the line-based framing needs and flushes at once. Empty text is not
     * sent, and write failures are swallowed, so callers cannot tell whether a message went out.
     */
    private void sendText(BufferedWriter writer, String text) {
        if (!text.isEmpty()) {
            try {
                writer.write(text + "\n");
                writer.flush();
            } catch (IOException e) {
            }
        }
    }

    /**
     * The record name is the file name plus a millisecond timestamp, so each transfer's entry
     * carries its time. fromInternet only selects the direction label; receiveFile passes false.
     */
    private void saveNetUsage(String fileName, long fileSize,boolean fromInternet) {

        String network_transfer_name_data=fileName+" "+TimeUtil.getTimeStampMillisString();
        NetUsageDBShim netUsageDBShim= new NetUsageDBShim(context);
        long rowid_net_usage=netUsageDBShim.addNewData(
                network_transfer_name_data,
                "post",
                fileSize,
                fromInternet?"online_download":"offline_transfer",
                "success");
        Log.d(TAG,"post downloaded. net usage inserted "+rowid_net_usage);
    }


    private void receiveFile(InputStream input, String fileName, long fileSize,String file_hash) {
        Log.d(TAG,"receive starts "+fileName);
        // Strips the 4-character ".zip" suffix added in handle_file_ready to get back the post id.
        String post_id = fileName.substring(0, fileName.length() - 4);
        // Marking the post downloading before any byte arrives makes processIndex skip it while
        // this transfer runs.
        postHistoryDBShim.addNewPost(post_id,"downloading");
        try {
            DownloadNotificationManager downloadNotificationManager= new DownloadNotificationManager(context,"Receiving video       ",fileName.substring(0,4));

            File tempDir = new File(ifh.internalStorageDir, ifh.DIR_DOWNLOAD_TEMP);
            File tempFile = new File(tempDir, fileName);
            FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
            byte[] buffer = new byte[1 * 1024 * 1024]; // 1MB
            int bytesRead;
            long totalBytesRead = 0;
            double prog_p=0;
            double prev_prog=-5;
            // stop at end of stream so a dropped connection doesn't spin forever
            while (totalBytesRead < fileSize &&
                    (bytesRead = input.read(buffer)) != -1) {

                // Progress is computed before the current chunk is counted. For a 10,000,000-byte
                // file with 3,000,000 bytes read so far, this gives 30.
                prog_p= (double) (totalBytesRead * 100) /fileSize;
                // Updates only when progress has risen by more than one point. Because prev_prog
                // starts at -5, the first pass at 0% always updates.
                if ((prog_p-prev_prog>1)){
                    Log.d(TAG,
                            "BR:"+bytesRead/1024+"KB"+
                                    " totB:"+totalBytesRead/(1000*1000)+"/"+fileSize/(1000*1000)+"MB"+
                                    " p:"+((long)prog_p)+"%"
                    );
                    downloadNotificationManager.updateProgress((int) prog_p);
                    prev_prog=prog_p;
                }
                fileOutputStream.write(buffer, 0, bytesRead);
                totalBytesRead += bytesRead;

            }

            fileOutputStream.close();
            // Usage is recorded with the bytes actually read, before size and hash are verified.
            saveNetUsage(fileName, totalBytesRead,false);
            long receivedSize=ifh.getFileSize(ifh.DIR_DOWNLOAD_TEMP,fileName);
            String fileb64xHash="";
            try {
                // If checksumming throws, the hash stays empty and cannot match, because
                // handle_file_ready only calls here with a non-empty hash.
                fileb64xHash= ChecksumCalculator.calculateChecksumFileBase64x(tempFile,"SHA-256");
            } catch (Exception e) {
                Log.e(TAG,"error while calculating file checksum");
            }
            if ((receivedSize==fileSize)&& fileb64xHash.equals(file_hash)){

                // The notification, post database row, history update and new_post broadcast run
                // only if the move succeeds; otherwise the history entry keeps its downloading
                // state.
                boolean post_moved=post.movePostToDownload(fileName);
                if (post_moved){
                    Log.d(TAG,"successfully received & processed "+fileName);
                    notificationHelper.createNotification(context.getString(R.string.new_offline_video_msg),
                            context.getString(R.string.internet_saved_msg)+" "+ OtherUtils.byteToReadableSize(fileSize,"2"), fileName,true);

                    ShortsData short_data= ShortsData.fillShortsData(post_id,context);
                    PostDBManager postDBManager= new PostDBManager(context);
                    postDBManager.open();
                    postDBManager.insert1PostOnReceive(post_id,"","","",TimeUtil.getTimeStampMillisString(),"Shorts",String.valueOf(fileSize),"received",short_data.getSfwScore().toString());
                    postDBManager.close();
                    postHistoryDBShim.updatePost(post_id,"downloaded");

                    LocalBroadcast.sendLocalBroadcast(context,"new_post","new_post_key",post_id);
                }
            }else {
                Log.e(TAG,"file size or hash didn't matched");
                Log.e(TAG,"orig: "+fileSize+" "+file_hash);
                Log.e(TAG,"calc: "+receivedSize+" "+fileb64xHash);
                dropFailedReceive(post_id, fileName);
            }
            downloadNotificationManager.completeDownload();
        } catch (FileNotFoundException e) {
            Log.d(TAG,"receive abrupt FileNotFound "+fileName);
        } catch (IOException e) {
            Log.d(TAG,"receive abrupt IOException "+fileName);
            dropFailedReceive(post_id, fileName);
        }
        Log.d(TAG,"receive ends "+fileName);
        // Sent after every outcome, so the server answers with a fresh index and the loop in run
        // continues.
        sendText(writer,"INDEX_REQ:");
    }

    /**
     * Drops the "downloading" mark and the received zip of a transfer that failed or did not
     * match, so a later index asks for the post again.
     */
    private void dropFailedReceive(String post_id, String fileName) {
        ifh.deleteFile(ifh.DIR_DOWNLOAD_TEMP, fileName);
        PostHistoryDBManager postHistoryDBManager = new PostHistoryDBManager(context);
        postHistoryDBManager.open();
        postHistoryDBManager.delete(post_id);
        postHistoryDBManager.close();
    }

    private void delyed_socket_removal_from_hashmap(String address) {
    }
}
