/*
 * Wraps the shared BaseExecuter, which it obtains with the application context, and forwards each
 * call to the matching asynchronous execute method, returning nothing to the caller.
 */
package com.calmetia.horoscope.network;

import android.content.Context;

public class HTTPManager {
    Context context;
    BaseExecuter executer;

    public HTTPManager(Context context) {
        this.context = context.getApplicationContext();
        this.executer = BaseExecuter.getInstance(this.context);
    }

    public void execute(BaseRequest request) {
        executer.execute(request);
    }

    public void queryPost(int req, String url, BaseResponseListner listner) {
        executer.execute(req,url, listner);
    }
}
