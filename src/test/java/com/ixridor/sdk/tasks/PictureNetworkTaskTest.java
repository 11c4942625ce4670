/*
 * Downloads pic/banner_7.png from the stub with PictureNetworkTask into a "pictures" directory
 * under a temporary folder; the test itself never creates that directory. It checks that the saved
 * file is dir/banner_7.png and that its first four bytes begin the PNG signature. The listeners
 * store the result or error in fields, and the test polls until one of them is set.
 */
package com.ixridor.sdk.tasks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixridor.sdk.network.entities.PicEntity;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.network.NetworkRequest;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.stubs.AdServerStub;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PictureNetworkTaskTest {

    /**
     * JUnit creates the temporary folder before each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The stub is not set as the SDK's server because the task is given the full URL.
     */
    private final AdServerStub server = AdServerStub.start();
    private NetworkResponse<PicEntity> result;
    private NetworkError error;

    @After
    public void tearDown() {
        server.stop();
    }

    /** A picture an ad names is downloaded into the folder given, under the url's file name. */
    @Test
    public void savesPictureToFile() throws Exception {
        File dir = new File(folder.getRoot(), "pictures");
        PictureNetworkTask task = new PictureNetworkTask(NetworkRequest.Method.GET, server.url("pic/banner_7.png"), dir.getPath());
        task.setSuccessListener((t, response) -> result = response);
        task.setErrorListener((t, e) -> error = e);
        task.execute();
        for (int i = 0; i < 500 && result == null && error == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNull(error);
        assertNotNull(result);
        File saved = new File(result.getEntity().getPicFilePath());
        // The file is named after the last path segment of the URL.
        assertEquals(new File(dir, "banner_7.png"), saved);
        byte[] png = Files.readAllBytes(saved.toPath());
        // 0x89 followed by "PNG" is the start of the PNG file signature, which shows the bytes
        // were written as served.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
    }
}
