package com.elvetia.comm.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cy.manghe.Device;
import com.elvetia.comm.net.mode.FOSReqEntity;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.entity.StringEntity;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** FOSHttpUtil, HttpUtil and NetProcessor against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class NetTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private String url;
    private final CountDownLatch slowRelease = new CountDownLatch(1);
    private volatile String method, body, contentType, token;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers 200 with "got <method>"; /fail answers 500, /slow waits to be released.
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            token = exchange.getRequestHeaders().getFirst("X-Token");
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/slow")) {
                try {
                    slowRelease.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
            byte[] reply = ("got " + method).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(path.equals("/fail") ? 500 : 200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        slowRelease.countDown();
        server.stop(0);
    }

    private static Map<String, String> headers() {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("X-Token", "t1");
        return headers;
    }

    @Test
    public void getSendsTheHeadersAndReturnsTheBody() {
        assertEquals("got GET", FOSHttpUtil.httpGet(url + "/items", headers()));
        assertEquals("t1", token);
        assertEquals("got GET", FOSHttpUtil.sendGet(url + "/items", null));
    }

    @Test
    public void everyRequestGivesEmptyTextOnANon200Status() throws Exception {
        assertEquals("", FOSHttpUtil.httpGet(url + "/fail", headers()));
        assertEquals("", FOSHttpUtil.httpPost(url + "/fail", headers(), null));
        assertEquals("", HttpUtil.httpPostEntity(url + "/fail", new StringEntity("a=1")));
    }

    @Test
    public void postSendsTheMapAsAMultipartBodyAndTheHeaders() {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("name", "张三");
        fields.put("age", 30);

        assertEquals("got POST", FOSHttpUtil.httpPost(url + "/form", headers(), fields));
        assertEquals("t1", token);
        assertEquals("multipart/form-data; boundary=Boundary-no-uuid", contentType);
        String name = new String("张三".getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
        assertEquals("--Boundary-no-uuid\r\nContent-Disposition: form-data; name=\"name\"\r\n\r\n" + name + "\r\n"
                + "--Boundary-no-uuid\r\nContent-Disposition: form-data; name=\"age\"\r\n\r\n30\r\n"
                + "--Boundary-no-uuid--\r\n", body);
    }

    @Test
    public void postEntityIsLabelledFormEncoded() throws Exception {
        assertEquals("got POST", HttpUtil.httpPostEntity(url + "/raw", new StringEntity("a=1")));
        assertEquals("application/x-www-form-urlencoded; charset=UTF-8", contentType);
        assertEquals("a=1", body);
    }

    private static String await(BlockingQueue<String> results) throws InterruptedException {
        return results.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void processorPostsFormEncodedAndHandsTheResultOn() throws Exception {
        BlockingQueue<String> results = new ArrayBlockingQueue<>(2);
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("a", 1);
        params.put("b", "x y");
        new NetProcessor(url + "/form", params, headers(), results::add).startWork();

        assertEquals("got POST", await(results));
        assertEquals("a=1&b=x+y", body);
        assertEquals("application/x-www-form-urlencoded; charset=UTF-8", contentType);
    }

    @Test
    public void processorPostsFilePartsAsMultipart() throws Exception {
        File voice = folder.newFile("rec.wav");
        Files.write(voice.toPath(), new byte[]{'R', 'I', 'F', 'F'});
        FOSReqEntity audio = new FOSReqEntity(FOSReqEntity.NAME_VOICE, "rec.wav", voice, FOSMediaType.AUDIO.name());
        FOSReqEntity image = new FOSReqEntity(FOSReqEntity.NAME_IMAGE, "face.jpg", new byte[]{1, 2, 3}, "image/jpeg");
        BlockingQueue<String> results = new ArrayBlockingQueue<>(2);
        new NetProcessor(url + "/upload", null, headers(), Arrays.asList(audio, image), results::add).startWork();

        assertEquals("got POST", await(results));
        assertEquals("t1", token);
        assertEquals("--Boundary-no-uuid\r\n"
                + "Content-Disposition: form-data; name=voiceFile; filename=voice.wav\r\n"
                + "Content-Type: application/octet-stream\r\n\r\nRIFF\r\n"
                + "--Boundary-no-uuid\r\nContent-Disposition: form-data; name=content\r\n\r\nrec.wav\r\n"
                + "--Boundary-no-uuid\r\n"
                + "Content-Disposition: form-data; name=faceImage; filename=face.jpg\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n\u0001\u0002\u0003\r\n"
                + "--Boundary-no-uuid--\r\n", body);
    }

    @Test
    public void aFailedRequestGivesTheListenerEmptyText() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        BlockingQueue<String> results = new ArrayBlockingQueue<>(2);
        new NetProcessor("http://127.0.0.1:" + closedPort + "/form", new LinkedHashMap<>(), null, results::add)
                .startWork();

        assertEquals("", await(results));
    }

    @Test
    public void closeStopsAProcessorBeforeItsResultArrives() throws Exception {
        BlockingQueue<String> results = new ArrayBlockingQueue<>(2);
        NetProcessor processor = new NetProcessor(url + "/slow", new LinkedHashMap<>(), null, results::add);
        processor.startWork();
        Device.idleUntil(() -> method != null);
        processor.close();
        Thread.sleep(100);
        slowRelease.countDown();

        assertNull(results.poll(500, TimeUnit.MILLISECONDS));
        assertTrue("the request reached the server", method != null);
    }
}
