package com.ixridor.sdk.tasks;

import com.ixridor.sdk.network.entities.PicEntity;
import com.ixridor.sdk.network.network.AuthorizationError;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.network.NetworkRequest;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkTask;
import com.ixridor.sdk.network.utils.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * This class represents a network fetch for a picture.
 * In this class we pass URL in the constructor and save the fetched picture to a file.
 */
public class PictureNetworkTask extends NetworkTask<PicEntity> {

    private String mFilePath;

    /**
     * This  class constructor sets the HTTP method, server url and class of the entity type to be received.
     * The directory where the picture will be saved is stored in the mFilePath variable.
     *
     * @param httpMethod HTTP method e.g GET, POST
     * @param url        URL to be fetched
     * @param dirPath    path to save image
     */
    public PictureNetworkTask(NetworkRequest.Method httpMethod, String url, String dirPath) {
        super(httpMethod, url, PicEntity.class);
        // A null dirPath is accepted here; handleResponse reports it as an error response instead.
        mFilePath = dirPath;
    }

    @Override
    protected void signRequest(HttpRequest request) throws AuthorizationError {
        // No signing required
    }

    @Override
    protected String getServerUrl() {
        // empty server url because the full url is passed in the constructor
        return "";
    }

    /**
     * This method tries to get the file name from the request URL.
     * If successful returns the filename with extension e.g "1464939875.jpg".
     * If unsuccessful throws IllegalArgumentException.
     *
     * @param url current url
     * @return String name of the image
     * @throws IllegalArgumentException if url path is invalid
     */
    private String getFileNameFromUrl(String url) throws IllegalArgumentException {
        // Rejects both null and empty urls.
        if ((url != null && url.length() == 0) || url == null) {
            throw new IllegalArgumentException("Url path is invalid");
        }

        // The name is the text after the last '/', e.g. "a/b/1464939875.jpg" gives
        // "1464939875.jpg". String.split drops trailing empty parts, so "a/b/" gives "b", and a
        // url of only slashes gives an empty array and an index exception.
        String[] split = url.split("/");
        return split[split.length - 1];
    }

    @Override
    protected NetworkResponse<PicEntity> handleResponse(HttpResponse response) throws IOException, AuthorizationError {
        NetworkResponse<PicEntity> networkResponse = null;

        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

            InputStream in = null;
            OutputStream out = null;
            try {
                if (mFilePath == null)
                    throw new IOException("Cant find where to save file!");

                in = response.getEntity().getContent();
                File mediaStorageDir = new File(mFilePath);
                // The result of mkdirs is not checked; if the directory is missing, the
                // FileOutputStream below throws and the catch turns that into an error response.
                mediaStorageDir.mkdirs();

                String fileName = getFileNameFromUrl(getRequest().getUrl());
                File outputFile = new File(mediaStorageDir, fileName);
                out = new FileOutputStream(outputFile);
                copyStream(in, out);
                networkResponse = new NetworkResponse<>(new PicEntity(outputFile.getAbsolutePath(), outputFile.getName()));

            } catch (Exception e) {
                // Catches every exception, including the IllegalArgumentException or index
                // exception from getFileNameFromUrl, and reports status code 0.
                networkResponse = createResponseWithError(NetworkError.Type.SERVER, 0, "Error saving image. " + (e.getMessage() != null ? e.getMessage() : ""));
            } finally {
                // Both streams are closed on every path; either may still be null if the failure
                // came before it was opened.
                closeStream(out);
                closeStream(in);
            }
        }
        // Still null only for a non-200 status; the error then includes the status line.
        if (networkResponse == null)
            networkResponse = createResponseWithError(NetworkError.Type.SERVER, 0, "Error saving image file. " + (response.getStatusLine() != null ? response.getStatusLine() : ""));

        return networkResponse;
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        if ((in != null) && (out != null)) {
            // Copies in 64 * 1024 = 65536 byte chunks.
            byte[] buffer = new byte[64 * 1024];
            int length;
            while ((length = in.read(buffer)) != -1) {
                // Only length bytes are written, because the last read may fill the buffer partly.
                out.write(buffer, 0, length);
            }
        } else {
            throw new IOException("Input/output stream is null");
        }
    }

    /**
     * Close failures are logged and not rethrown, so closing out cannot stop in from being closed.
     */
    public static void closeStream(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (IOException e) {
            Log.d(e.getMessage());
        }
    }
}
