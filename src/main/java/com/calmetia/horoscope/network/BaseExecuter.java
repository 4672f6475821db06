/*
 * Runs HTTP GET requests through one shared OkHttp client, either blocking on the caller's thread
 * or queued on a ten-thread pool. getInstance creates a single instance lazily, and every caller
 * reuses it, so all requests share the pool and the client. The asynchronous methods report
 * results only through the listener's onSuccess or onError, and they call it on a pool thread. The
 * blocking method returns the body or throws RequestFailedException.
 */
package com.calmetia.horoscope.network;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class BaseExecuter {

    /**
     * Set by the first getInstance call and not replaced afterwards.
     */
    static BaseExecuter instance;

    ThreadPoolExecutor executer;
    private OkHttpClient client;
    SSLSocketFactory sslSocketFactory;
    X509TrustManager trustManager;
    private Context context;

    BaseExecuter(Context context){
        this.context = context;

        // A fixed pool of ten threads, so at most ten requests run at once and later submissions
        // wait in the pool's queue.
        this.executer = (ThreadPoolExecutor) Executors.newFixedThreadPool(10);
        // Connecting, reading and writing may each take up to 60 seconds before OkHttp fails the
        // call with a timeout.
        this.client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Only the first caller's context is kept; later calls get the existing instance, and their
     * context is ignored.
     */
    public static BaseExecuter getInstance(Context context) {
        if (instance == null) {
            instance = new BaseExecuter(context);
        }
        return instance;
    }

    /**
     * Queues the request and returns immediately; the null return carries no result, which reaches
     * the caller only through the request's listener.
     */
    public String execute(final BaseRequest apirequest) {
        executer.execute(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder()
                        .url(apirequest.getURL())
                        .build();



                Long startTime = System.currentTimeMillis();
                log(apirequest.getCode()+"-----------------------------------------------"+"Start ");
                log("URL : "+apirequest.getCode()+" : "+ apirequest.getURL());
                // Stays 0 if the call throws before a response arrives, so a connect timeout
                // reaches the listener with code 0.
                int responsecode = 0;

                try {
                    Response response = client.newCall(request).execute();
                    responsecode = response.code();
                    log("responsecode : "+responsecode);
                    // isSuccessful accepts any 2xx code, such as 204, whereas the two URL-based
                    // methods below accept only 200.
                    if (response.isSuccessful()) {
                        String res = response.body().string().trim();
                        log("Res : "+apirequest.getCode()+" : " + res);
                        // If the listener's onSuccess throws JSONException, the catch below turns
                        // it into an onError call with "Failed".
                        apirequest.getResponceListner().onSuccess(apirequest.getCode(), res);
                    } else {
                        log("Failed : "+apirequest.getCode()+" : " + responsecode);
                        response.close();
                        apirequest.getResponceListner().onError("Failed",responsecode,apirequest.getCode());
                    }


                }catch (SocketTimeoutException e) {
                    log("Error : "+apirequest.getCode()+" : " + e.toString());

                    apirequest.getResponceListner().onError("Connection Timeout",responsecode,apirequest.getCode());

                } catch (IOException e) {
                    log("Error : "+apirequest.getCode()+" : " + e.toString());
                    apirequest.getResponceListner().onError("Please Connect your Internet",responsecode,apirequest.getCode());
                } catch (JSONException e) {
                    apirequest.getResponceListner().onError("Failed",responsecode,apirequest.getCode());
                }

                // Integer division truncates, so a call that took 2500 ms is logged as 2 sec.
                log(apirequest.getCode()+"-----------------------------------------------"+"End : "+ ((System.currentTimeMillis() - startTime) / 1000 )+ " sec");
            }
        });
        return null;
    }

    /**
     * Blocks the calling thread for the whole call, up to the client's timeouts.
     */
    public String execute(String urlRequest) throws RequestFailedException{

        Request request = new Request.Builder()
                .url(urlRequest)
                .build();
        log("Req : "+urlRequest);
        Response response = null;
        int responsecode = 0;
        try {
            response = client.newCall(request).execute();
            responsecode = response.code();
            // Only exactly 200 returns the body; any other code, such as 201, is thrown as
            // RequestFailedException carrying that code.
            if(response.code() == 200){
                String res = response.body().string();
                log("Res : "+res);
                return res;
            }

            log("Failed : "+responsecode);
            response.close();
            throw new RequestFailedException(null, responsecode);

        } catch (IOException e) {
            // Network failures use -560 as the code and keep the IOException in the exception's e
            // field, which separates them from HTTP status failures.
            throw new RequestFailedException(e, -560);
        }
    }

    /**
     * Async variant; the listener receives -1 as the code when the call or its onSuccess throws.
     */
    public void execute(final int reqcode, final String urlRequest, final BaseResponseListner listner) {
        executer.execute(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder()
                        .url(urlRequest)
                        .build();
                log("Req : "+urlRequest);
                try {
                    Response response = client.newCall(request).execute();
                    int responsecode = response.code();
                    // Here success also requires exactly 200; other codes reach onError with the
                    // real status.
                    if(response.code() == 200){
                        String res = response.body().string().trim();
                        log("Res : "+res);
                        listner.onSuccess(reqcode,res);
                    }else {
                        log("Failed : "+responsecode);
                        response.close();
                        listner.onError("Request Failed", responsecode, reqcode);
                    }
                } catch (IOException e) {
                    listner.onError(e.getMessage(),-1,reqcode);
                } catch (JSONException e) {
                    listner.onError(e.getMessage(),-1,reqcode);
                }
            }
        });
    }


    /**
     * Writes each message to Android's log at debug level, tagged with this class's name.
     */
    public void log(String msg) {
        Log.d("BaseExecuter", msg);
    }
}
