/*
 * Serves one connected peer over a socket by reading newline-terminated text commands, choosing a
 * branch by each command's prefix, and answering on the same socket with text lines or raw file
 * bytes. The constructor records the peer's IP in SocketServerService.connected_clients and starts
 * a SocketClient for sending to that peer, then run() loops until the peer closes the stream or
 * sends END_CONN. Files are offered in two steps: a *_REQ command gets a READY reply with the size
 * (and, for posts, a hash) or an ERROR reply, and a later *_SEND command streams the bytes. The
 * helpers share the writer field, which is assigned in run(). close() only unregisters the two
 * broadcast receivers held in fields.
 */
package com.telnotia.android.socketComm;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.telnotia.android.Log.Log;
import com.telnotia.android.ads.AdEngine;
import com.telnotia.android.clients.datas.ChannelInfo;
import com.telnotia.android.db.connCliDB.ConnCliDBShim;
import com.telnotia.android.db.fileSemaphoreDB.FileSemaphoreDBShim;
import com.telnotia.android.file.InternalFileHandler;
import com.telnotia.android.post.Post;
import com.telnotia.android.profile.Profile;
import com.telnotia.android.utils.ChecksumCalculator;
import com.telnotia.android.utils.LocalBroadcast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.ArrayList;

class ClientHandler implements Runnable, AutoCloseable {
    @Override
    public void close() throws Exception {
        localBroadcast.unregisterLocalBroadcast(broadcastReceiverMsg);
        localBroadcast.unregisterLocalBroadcast(broadcastReceiverIsOnline);
    }

    /**
     * Receivers released by close(); they are not assigned anywhere in this class.
     */
    BroadcastReceiver broadcastReceiverIsOnline;
    BroadcastReceiver broadcastReceiverMsg;
    LocalBroadcast localBroadcast;
    String TAG="ClientHandler";
    String cli_ip="";
    String cli_pubk="";
    /**
     * Starts as BUSY and becomes FREE only when END_CONN ends the read loop.
     */
    String STATE="BUSY" ; //BUSY or FREE

    InputStream inputStream;
    OutputStream outputStream;

    Context context;
    InternalFileHandler internalFileHandler;
    Profile profile;
    Post post;
    BufferedWriter writer;

    private Socket clientSocket;
    private FileSemaphoreDBShim fileSemaphoreDBShim;
    ConnCliDBShim connCliDBShim;

    /**
     * The peer is registered and its SocketClient started before the storage helpers are built, so
     * those calls use the context parameter rather than the field.
     */
    public ClientHandler(Socket socket, Context context){
        this.clientSocket = socket;
        //add to connected client list and start its socketClient
        cli_ip = getIPFromSocket(socket);
        Log.d(TAG,"cli_ip:"+cli_ip);
        SocketServerService.connected_clients.insert(cli_ip);
        SocketClient.createNewSocketClient(cli_ip, context);//create socketClient for each client to send message to,
        this.context = context;
        internalFileHandler = new InternalFileHandler(context);
        profile = new Profile(context);
        post = new Post(context);
        fileSemaphoreDBShim = new FileSemaphoreDBShim(context);
        connCliDBShim = new ConnCliDBShim(context);
    }

    @Override
    public void run() {


        try {
            inputStream = clientSocket.getInputStream();
            outputStream = clientSocket.getOutputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            writer = new BufferedWriter(new OutputStreamWriter(outputStream));
            // Asks for 1 MiB socket buffers to match the 1 MiB chunk size that sendFile uses.
            int bufferSize =1024*1024;
            clientSocket.setReceiveBufferSize(bufferSize);
            clientSocket.setSendBufferSize(bufferSize);

            String msg;
            Log.d(TAG,"cli_handler created");

            while (true) {

                // readLine returns null only once the peer has closed its side, which is the
                // normal way out of the loop apart from END_CONN.
                msg = reader.readLine();
                if(msg == null){
                    break; // Exit loop if client disconnects
                }
                Log.d(TAG, "Received from client: " + msg);  // Log the received message
                //if received message is TEXT
                if(msg.startsWith("TEXT:")){
                    String txt = msg.substring(("TEXT:").length());
                    Log.d(TAG, "received text " +txt );  // Log the received message
                }
                //if received message is File_REQ
                else if (msg.startsWith("FILE_REQ:")){
                    String fileName = msg.substring(("FILE_REQ:").length());
                    Log.d(TAG, "file req received: filename" + fileName);
                    handle_file_req(fileName);// send file_meta
                }

                //if received message is File_SEND
                else if (msg.startsWith("FILE_SEND:")){
                    String fileName = msg.substring(("FILE_SEND:").length());
                    Log.d(TAG, "file_send received: filename" + fileName);
                    // FILE_SEND is served only when post.isPostInSend reports the name;
                    // handle_file_req can cause this by moving a post or ad to send.
                    if(post.isPostInSend(fileName)) {
                        // No length or end marker goes with the bytes, so the only size the peer
                        // receives is the one sent earlier in FILE_READY.
                        sendFile(writer, outputStream, fileName);
                        Log.d(TAG, "file_sent:" + fileName);
                    }
                    else
                        sendText(writer,"FILE_ERROR:"+fileName);
                }
                //if received message is INDEX_REQ
                else if (msg.startsWith("INDEX_REQ:")) {
                    Log.d(TAG, "index_req:");
                    sendIndex(writer);
                    Log.d(TAG, "index_sent:");
                }

                //if received message is FILE
                else if (msg.startsWith("FILE:")){
                    String fileName = msg.substring(("FILE:").length());
                    Log.d(TAG, "received file" + fileName);
                }

                //if received message is ConnCli
                else if (msg.startsWith("CONN_CLI_REQ:")) {
                    Log.d(TAG, "CONN_CLI_REQ received");
                    String pubk = msg.substring(("CONN_CLI_REQ:").length());
                    this.cli_pubk = pubk;
                    // The public key is stored against the peer's IP, so a peer that reconnects
                    // from the same IP updates that record.
                    connCliDBShim.updatePubk(cli_ip, pubk);
                    String connected_cli_str = SocketServerService.connected_clients.getAllConnectedPeers(cli_ip);
                    sendText(writer, "CONN_CLI:"+connected_cli_str);
                    Log.d(TAG, "CONN_CLI_REQ served");

                    //checks whether the peer uses the same user id as this device
                    if(pubk.equals(profile.getPubKfromStorageB64x()))
                    {
                        Log.d(TAG, "same userID as this device");
                    }
                    else {
                        Log.d(TAG, "different userID than this device");
                    }

                }

                //if received message is EndConn
                else if (msg.startsWith("END_CONN:"))
                {
                    Log.d(TAG, "END_CONN received");
                    this.STATE="FREE";
                    break;
                }

                //if received message is pub_id request
                else if (msg.startsWith("PUB_ID_REQ:")) {
                    Log.d(TAG, "PUB_ID_REQ received");
                    sendText(writer, "PUB_ID:" + profile.getPubKfromStorageB64x());
                }

                else if (msg.startsWith("CHANNEL_INFO_REQ:")) {
                    Log.d(TAG, "CHANNEL_INFO_REQ received");
                    sendText(writer, "CHANNEL_INFO:" + ChannelInfo.createChannelInfo( context ));

                }

               //if received message is CHANNEL_FILE_REQ
                else if (msg.startsWith("CHANNEL_FILE_REQ:")){
                    Log.d(TAG, "CHANNEL_FILE_REQ received");

                    String fileName = msg.substring(("CHANNEL_FILE_REQ:").length());
                    Log.d(TAG, "file req received: filename" + fileName);
                    // The profile directory is checked before the channel directory, so a name
                    // present in both reports the profile file's size.
                    if(internalFileHandler.isExists(internalFileHandler.DIR_PROFILE, fileName)){
                        sendText(writer, "CHANNEL_FILE_READY:"+internalFileHandler.getInternalFileSize(internalFileHandler.DIR_PROFILE, fileName)+":"+fileName);
                    }
                    else if(internalFileHandler.isExists(internalFileHandler.DIR_CHANNEL, fileName)){
                        sendText(writer, "CHANNEL_FILE_READY:"+internalFileHandler.getInternalFileSize(internalFileHandler.DIR_CHANNEL, fileName)+":"+fileName);
                    }
                    else{
                        sendText(writer, "CHANNEL_FILE_ERROR:"+fileName);
                    }
                }
                //if received message is CHANNEL_FILE_SEND
                else if (msg.startsWith("CHANNEL_FILE_SEND:")){
                    String fileName = msg.substring(("CHANNEL_FILE_SEND:").length());
                    //send file
                    Log.d(TAG, "channel_file_send received: filename "+fileName);

                    // Both branches call sendFile, which picks its directory with getSubDir on its
                    // own, apart from the directory this check found.
                    if(internalFileHandler.isExists(internalFileHandler.DIR_PROFILE, fileName)){
                        sendFile(writer, outputStream, fileName);
                        Log.d(TAG, "file_sent:" + fileName);
                    }
                    else if(internalFileHandler.isExists(internalFileHandler.DIR_CHANNEL, fileName)){
                        sendFile(writer, outputStream, fileName);
                        Log.d(TAG, "file_sent:" + fileName);
                    }
                    else{
                        sendText(writer,"CHANNEL_FILE_ERROR:"+fileName);
                    }

                }

                //if received message is CHAT_TS request
                else if (msg.startsWith("CHAT_TS_REQ:")) {
                    String reqChatTSIds =  msg.substring(("CHAT_TS_REQ:").length());
                    Log.d(TAG, "reqChatTSIds:"+reqChatTSIds);
                }
                //if received message has Conversation Timestamps available
                else if (msg.startsWith("CHAT_TS_AVAILABLE:")) {
                    String availableChatTS =  msg.substring(("CHAT_TS_AVAILABLE:").length());
                    Log.d(TAG, "availableChatTS:"+availableChatTS);
                }

                else if (msg.startsWith("CHAT_FS")) {
                    // ignored
                }

                //if received invalid msg
                else {
                    Log.d(TAG, "received invalid data");
                }
            }


            // Socket.getInetAddress keeps returning the connected address after close, so the log
            // line below still works.
            clientSocket.close();
            Log.d(TAG,"Client disconnected: " +cli_ip+"   "+clientSocket.getInetAddress().getHostAddress());

        } catch (IOException e) {
            e.printStackTrace();
            try {
                clientSocket.close();
            } catch (IOException ignored) {
            }
        }
    }   //END OF RUN



    /**
     * Marks a post or ad as ready to send, then answers with metadata for the archive named
     * fileName plus ".zip". For "p1" it looks for "p1.zip" and replies
     * FILE_READY:{"id":"p1",...,"size":"2048","filehash":"..."}, where the id has no ".zip" and
     * the tags and languages are fixed literals. A post is checked before an ad, and if neither
     * matches nothing is moved, but the archive check still runs.
     */
    private void handle_file_req(String fileName){
        Log.d(TAG, "file meta req received: filename" + fileName);
        if(post.isPostExist(fileName)) {
            Log.d(TAG, "post exist:"+fileName);
            post.movePostToSend(fileName);
        }
        else if(post.isPostInAds(fileName)) {
            Log.d(TAG, "ad exist:"+fileName);
            post.moveAdToSend(fileName);
        }

        if(internalFileHandler.isExists(internalFileHandler.getSubDir(fileName+".zip"), fileName+".zip")){
            long size = internalFileHandler.getInternalFileSize(internalFileHandler.getSubDir(fileName+".zip"), fileName+".zip");
            File file = new File(internalFileHandler.getInternalDir().getAbsolutePath() + "/" + internalFileHandler.getSubDir(fileName+".zip") + "/" + fileName+".zip");

            String fileHash="";
            // The hash is computed only for a path whose canonical form lies inside the internal
            // directory, so a name holding ".." gets no hash and ends in FILE_ERROR.
            if (isInsideDir(internalFileHandler.getInternalDir(), file)) {
                try {
                    fileHash =
                    ChecksumCalculator.calculateChecksumFileBase64x(file, "SHA-256");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // An empty hash (failed or skipped checksum) or a zero size both give FILE_ERROR, with
            // the ".zip" name.
            if(!fileHash.equals("") && size>0) {
            String fileMeta = "{\"id\":\"" + fileName + "\",\"tags\":[\"tag1\",\"...\"],\"languages\":[\"langs\",\"langs\"],\"size\":\"" + size + "\",\"filehash\":\"" + fileHash + "\"}";
            sendText(writer, "FILE_READY:" + fileMeta);
            }
            else sendText(writer, "FILE_ERROR:" + fileName+".zip");
        }
        else{
            sendText(writer, "FILE_ERROR:"+fileName+".zip");
        }


    }

    /**
     * Builds the index by joining strings: each post and ad string is inserted as it is, followed
     * by a comma, and the last comma is trimmed. Posts "a" and "b" with no ads give
     * INDEX:{"posts":[a,b],"ads":[]}.
     */
    private void sendIndex(BufferedWriter writer) {
        ArrayList<String> allUserPostList = new ArrayList<>(post.getAllUndeletedPost());
        String index = "INDEX:{\"posts\":[";
        for (String post : allUserPostList) {
            index+=post;
            index+=",";
        }
        // With an empty list the text ends in "[" rather than ",", so nothing is trimmed and the
        // array stays empty.
        if(index.endsWith(",")){
            index = index.substring(0, index.length()-1);
        }
        index += "],";
        index += "\"ads\":[";
        ArrayList<String> allOLAdsList = new ArrayList<>();
        try {
            allOLAdsList = AdEngine.getInstance(context).getAllAvailableOLAds();
            for (String ad : allOLAdsList) {
                index+=ad;
                index+=",";
            }
            if(index.endsWith(",")){
                index = index.substring(0, index.length()-1);
            }
        }

        catch (Exception e) {
            Log.d(TAG,"");
        }
        index += "]";
        index += "}";
        sendText(writer, index);
    }

    /**
     * Each message is sent as one line and flushed right away, so it reaches the socket before any
     * raw file bytes that follow. An empty message is skipped, and a write failure is only
     * printed, so callers never learn of it.
     */
    private void sendText(BufferedWriter writer, String message) {
        if(!message.isEmpty()) {
            try {
                writer.write(message + "\n");
                writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolves the file under the internal storage directory, in the subdirectory that getSubDir
     * gives or at the top level when that is "", and copies it to the raw output stream in 1 MiB
     * chunks.
     */
    private void sendFile(BufferedWriter writer, OutputStream outputStream, String fileName) {
        String subdir = internalFileHandler.getSubDir(fileName);
        Log.d(TAG, "in SendFile fileName:"+fileName+" subdir:"+subdir);

        File internalStorageDir = internalFileHandler.internalStorageDir;
        File file;
        if(subdir.equals(""))
        file = new File(internalStorageDir, fileName);
        else{
            File dir = new File(internalStorageDir, subdir);
             file = new File(dir, fileName);
        }
        // If the file is missing or outside storage, only a log line is written and the peer gets
        // no reply.
        if (file.exists() && isInsideDir(internalStorageDir, file)) {
            Log.d(TAG, "in SendFile: file exists sending file");

            try {
                FileInputStream fileInputStream = null;
                fileInputStream = new FileInputStream(file);
                byte[] data = new byte[1024*1024];
                int bytesRead;

                try {
                    while ((bytesRead = fileInputStream.read(data)) != -1) {
                        outputStream.write(data, 0, bytesRead);
                    }
                } finally {
                    fileInputStream.close();
                }
                outputStream.flush();
                 // The semaphore is decreased only after the whole file has been written and
                 // flushed; an IOException skips it.
                 fileSemaphoreDBShim.decreaseFileSemaphore(fileName);
                Log.d(TAG,"in SendFile: file sent" );

            } catch (FileNotFoundException e) {

                Log.e(TAG, e+"");

            } catch (IOException e) {
                Log.e(TAG, e+"");
            }
        }
        else{
            Log.d(TAG,"in SendFile: file Not Found" );
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The added separator means
     * base "/data/files" does not contain "/data/files2/x", and the base directory itself counts
     * as outside. Any error resolving a path counts as outside.
     */
    private boolean isInsideDir(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private String getIPFromSocket(Socket socket) {
        String clientAddress =  socket.getInetAddress().getHostAddress();
        Log.d(TAG,"client socket"+clientAddress);
        return clientAddress;

    }

}
