/*
 * Adapts OkHttp's Callback into two abstract hooks. onResponse turns a successful response into a
 * payload chosen by type and hands it to onSuccess. Transport errors, non-2xx statuses and
 * IOExceptions raised while reading all end in onFailure with a code and a readable message.
 * setType must be called before the response arrives, because onResponse reads type at that point.
 */
package com.valrorel.sdk.overseassdk.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class OkHttpInterface implements Callback {

    private String type = "";

    /**
     * @param type 不传为只为text类型<br/>img:返回为位图类型
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Transport errors become code -1; for example, the message "timeout" gives "网络异常 , 连接超时", any
     * other non-empty message gives "网络异常 , 请求服务器失败", and an empty one gives just "网络异常".
     */
    @Override
    public void onFailure(Call call, IOException e) {
        try {
            String msg = "网络异常";
            if (!TextUtils.isEmpty(e.getMessage())) {
                msg += " , " + (e.getMessage().equals("timeout") ? "连接超时" : "请求服务器失败");
            }
            onFailure(-1, call, msg);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void onResponse(Call call, Response resp) throws IOException {
        try {
            // A non-2xx status keeps its HTTP code; for example, 404 gives code 404 and "服务器异常 , "
            // followed by the status message.
            if (!resp.isSuccessful()) {
                String msg = "服务器异常";
                msg += " , " + resp.message();
                onFailure(resp.code(), call, msg);
            } else {
                // type must not be null, since equals is called on it; "get" reads raw bytes and
                // any other value reads the body as a string.
                if (type.equals("img")) {
                    Bitmap bitmap = BitmapFactory.decodeStream(resp.body().byteStream());
                    onSuccess(resp.code(), call, resp, bitmap);
                } else if (type.equals("get")) {
                    byte[] bytes = resp.body().bytes();
                    onSuccess(resp.code(), call, resp, bytes);
                } else {
                    onSuccess(resp.code(), call, resp, resp.body().string());
                }
            }
        } catch (IOException e) {
            // A body cut off while it is read fails like the transport does.
            onFailure(call, e);
        } catch (Throwable e) {
            // Anything other than an IOException, including errors thrown by the subclass hooks,
            // is only printed.
            e.printStackTrace();
        }
    }

    /**
     * Copies a stream in reads of up to 1024 bytes until end of stream and leaves the input stream
     * open for the caller.
     */
    public static byte[] getBytes(InputStream is) throws IOException {
        ByteArrayOutputStream outstream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024]; //buff用于存放循环读取的临时数据
        int len = -1;
        while ((len = is.read(buffer)) != -1) {
            outstream.write(buffer, 0, len);
        }
        outstream.close();
        return outstream.toByteArray();
    }

    public abstract void onFailure(int code, Call call, String msg);

    /**
     * payload is a Bitmap, byte[] or String depending on type.
     */
    public abstract void onSuccess(int code, Call call, Response resp, Object payload);

    public interface CallBack {
        public void onFailure(int code, Call call, String msg);

        public void onSuccess(int code, Call call, Response resp, Object payload);
    }
}
