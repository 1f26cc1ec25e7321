/*
 * Posts a request body to a fixed tracking endpoint on a background thread, using the Apache HTTP
 * client. Of the strings passed to execute, only the second is sent as the POST entity. A status
 * other than 200 closes the response stream and raises an IOException, which the catch block logs
 * like any other failure. The task returns null on every path.
 */
package com.velbedex.barex.location;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class LocationWebService extends AsyncTask<String, String, Boolean> {

    private Context mContext;
    public LocationWebService (Context context){
        mContext = context;

    }
    @Override
    protected Boolean doInBackground(String... arg0) {

        HttpPost httppost = new HttpPost("https://tms.courier.example/rest/tracking");

        HttpParams httpParameters = new BasicHttpParams();

        HttpClient httpclient = new DefaultHttpClient(httpParameters);
        try {



            // arg0[1] is the body, so a call with fewer than two arguments throws on this index,
            // and that exception is caught below.
            httppost.setEntity(new StringEntity(arg0[1]));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);

            StatusLine statusLine = response.getStatusLine();
            if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
                response.getEntity().getContent().close();
                throw new IOException(statusLine.getReasonPhrase());
            } else
                Log.e("Google","Server Responded OK");
            return null;
        }
        catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }

}
