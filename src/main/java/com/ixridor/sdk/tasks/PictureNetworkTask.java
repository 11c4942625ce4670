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
import org.apache.http.StatusLine;

/**
 * {@code PictureNetworkTask} executes a network request to download a picture to an internal location
 * and returns as the result
 * {@link com.ixridor.sdk.network.entities.PicEntity}
 */
public class PictureNetworkTask extends NetworkTask<PicEntity> {

    private String mFilePath;

    /**
     * Used for creating PictureNetworkTask
     *
     * @param method   a method for our request(ex: GET or POST)
     * @param pictureURL an url that we will load and parse as picture
     * @param filePath   a file path where our picture has to be downloaded
     */
    public PictureNetworkTask(NetworkRequest.Method method, String pictureURL, String filePath) {
        super(method, pictureURL, PicEntity.class);
        mFilePath = filePath;
    }

    @Override
    protected void signRequest(HttpRequest request) throws AuthorizationError {
        // no need to sign
    }

    @Override
    protected NetworkResponse<PicEntity> handleResponse(HttpResponse response) throws IOException, AuthorizationError {
        int statusCode = response.getStatusLine().getStatusCode();

        NetworkResponse<PicEntity> networkResponse = null;

        // Only 200 counts as success. Any other status, or any failure inside this block, gives an
        // error response with code 0.
        if (statusCode == HttpStatus.SC_OK) {
            InputStream picIs = null;
            OutputStream picOs = null;
            try {
                // A null target directory fails before the body is read, through the same catch as
                // copy errors.
                if (mFilePath == null) {
                    throw new IOException("Cant find where to save file!");
                }

                picIs = response.getEntity().getContent();

                File picturePath = new File(mFilePath);
                // The result of mkdirs is ignored. An existing directory is fine, and a missing
                // one surfaces as a FileOutputStream failure.
                picturePath.mkdirs();
                String fileName = getFileNameFromUrl(getRequest().getUrl());
                File pictureFile = new File(picturePath, fileName);

                // An existing file with the same name is overwritten.
                picOs = new FileOutputStream(pictureFile);

                copyStream(picIs, picOs);
                PicEntity entity = new PicEntity(pictureFile.getAbsolutePath(), pictureFile.getName());
                networkResponse = new NetworkResponse<>(entity);

            } catch (Exception e) {
                networkResponse = createResponseWithError(NetworkError.Type.SERVER, 0, "Error saving image. " + (e.getMessage() != null ? e.getMessage() : ""));
            } finally {
                // Output is closed before input, and each close swallows its own error.
                closeStream(picOs);
                closeStream(picIs);
            }
        }

        // Reached for non-200 statuses. The status line text is appended when there is one.
        if (networkResponse == null) {
            StatusLine statusLine = response.getStatusLine();
            String msg = "Error saving image file. " + (statusLine != null ? statusLine : "");
            networkResponse = createResponseWithError(NetworkError.Type.SERVER, 0, msg);
        }

        return networkResponse;
    }

    @Override
    protected String getServerUrl() {
        return "";
    }

    /**
     * Takes name from path
     *
     * @param path given path
     * @return file name
     * @throws IllegalArgumentException
     *             if path is not valid
     */
    private String getFileNameFromUrl(String path) throws IllegalArgumentException {
        if ((path != null && path.length() == 0) || path == null) {
            throw new IllegalArgumentException("Url path is invalid");
        }

        // Trailing empty segments are dropped by split, so "x/a/b/" gives "b". A query stays in
        // the name, so "x/p.png?v=1" gives "p.png?v=1". A path of only slashes gives an empty
        // array, and the index below throws.
        String[] splitPath = path.split("/");
        return splitPath[splitPath.length - 1];
    }

    /**
     * Copy all data from one stream wo another {@code InputStream} to {@code OutputStream}
     *
     * @param is {@code InputStream} from what we will read data.
     * @param os {@code OutputStream} where we will transfer data.
     * @throws IOException
     *             if there is a problem with copying data
     */
    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        if (is != null && os != null) {
            // Reads in 64 KiB chunks (1 << 16 = 65536 bytes) until end of stream. Neither stream
            // is closed here.
            byte[] buffer = new byte[1 << 16];
            int byteCount;
            while ((byteCount = is.read(buffer)) != -1) {
                os.write(buffer, 0, byteCount);
            }
        } else {
            throw new IOException("Input/output stream is null");
        }
    }

    /**
     * Closes given stream
     *
     * @param stream stream which should be closed.
     */
    public static void closeStream(Closeable stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            Log.d(e.getMessage());
        }
    }
}
