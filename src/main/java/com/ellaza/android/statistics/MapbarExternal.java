/*
 * Static entry points for an analytics SDK that check the caller's input and then pass the work to
 * background InvokeHander threads or to the MapbarStatistic singleton. onResume and onPause start
 * threads tagged 1 and 0. The onEvent overloads all lead to the four-argument form, which starts a
 * thread tagged 3. onError installs a process-wide handler for uncaught exceptions that saves the
 * stack trace, reports it and then kills the process. Exceptions are caught, and most log messages
 * appear only while MapbarStatistic.testMode is set.
 */
package com.ellaza.android.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ellaza.android.statistics.data.Collection;
import com.ellaza.android.statistics.data.InvokeHander;
import com.ellaza.android.statistics.data.Prosess;

import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;

import org.json.JSONObject;

public class MapbarExternal {

    public static void onResume(Context context) {
        onResume(context, Collection.getAPPKey(context),
                Collection.getChannel(context));
    }

    private static void onResume(Context context, String strAppkey,
                                 String strChannel) {
        try {
            // The shared static channel is assigned before any check, so a call that is then
            // rejected for a null context or an empty appkey still replaces the channel.
            MapbarStatistic.channel = strChannel;

            if (context == null) {
                if (MapbarStatistic.testMode)
                    Log.e("MapbarStatistic", "unexpected null context in onResume");

                return;
            }

            if (strAppkey == null || strAppkey.length() == 0) {
                if (MapbarStatistic.testMode)
                    Log.e("MapbarStatistic", "unexpected empty appkey in onResume");

                return;
            }

            // The work runs on a new thread, so the caller's lifecycle callback returns without
            // waiting for it; tag 1 marks a resume.
            new InvokeHander(context, strAppkey, strChannel, 1).start();

        } catch (Exception e) {
            if (MapbarStatistic.testMode) {
                Log.e("MapbarStatistic",
                        "Exception occurred in MapbarStatistic.onResume(). ");
                e.printStackTrace();
            }
        }
    }


    public static void onPause(Context context) {
        try {

            if (context == null) {
                if (MapbarStatistic.testMode)
                    Log.e("MapbarStatistic", "unexpected null context in onPause");

                return;
            }

            // Unlike onResume, no appkey or channel is passed here; tag 0 marks a pause.
            new InvokeHander(context, 0).start();

        } catch (Exception e) {
            if (MapbarStatistic.testMode) {
                Log.e("MapbarStatistic",
                        "Exception occurred in MapbarStatistic.onRause(). ");
                e.printStackTrace();
            }
        }
    }

    public static void onEnd(Context context) {

        MapbarStatistic.getInstance().emitOnEnd(context);
    }


    public static void onError(final Context context) {
        // A final copy of the context is kept so that the anonymous handler below can use it long
        // after onError has returned.
        final Context errorContext = context;

        try {

            String strAppkey = Collection.getAPPKey(context);

            if (strAppkey == null || strAppkey.length() == 0) {
                if (MapbarStatistic.testMode)
                    Log.e("MapbarStatistic", "unexpected empty appkey in onError");

                return;
            }

            if (context == null) {
                if (MapbarStatistic.testMode)
                    Log.e("MapbarStatistic", "unexpected null context in onError");

                return;
            }

            String str = Prosess.getStrCached(context);
            // getFileStreamPath resolves the name from Prosess.getStrCached inside the app's
            // private files directory, and that file is overwritten by each crash.
            final File file = context.getFileStreamPath(str);

            // Writes the stack trace to the cache file, reads it back, reports it and kills the process
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

                // Starts empty, so if writing or reading the file throws, the report below is
                // still sent, just with empty or partial text.
                String strError = "";

                @Override
                public void uncaughtException(Thread thread, Throwable ex) {

                    try {
                        PrintStream ps = new PrintStream(file);
                        ex.printStackTrace(ps);

                        FileInputStream fis = new FileInputStream(file);

                        // The buffer is sized from the file length measured after the trace was
                        // printed, so a single read is meant to take in the whole trace.
                        byte[] readstr = new byte[(int) file.length()];
                        fis.read(readstr, 0,
                                readstr.length);

                        String s = new String(readstr);

                        strError += s + '\n';

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The report is built and sent whether or not the file step succeeded.
                    // killProcess then ends the app, and any handler installed earlier is never
                    // called.
                    JSONObject errorJSONObject = MapbarStatistic.getInstance().errorReport(errorContext, strError);
                    MapbarStatistic.tryToSendMessage(errorContext, errorJSONObject);
                    android.os.Process.killProcess(android.os.Process.myPid());

                }
            });

        } catch (Exception e) {
            if (MapbarStatistic.testMode) {
                Log.e("MapbarStatistic",
                        "Exception occurred in MapbarStatistic.onError()");
                e.printStackTrace();
            }
        }
    }

    public static void reportError(Context context, String error) {

        // Only lengths from 1 to 10240 are reported: a 10240-character error is sent, while a
        // 10241-character or empty one is dropped without any log.
        if (error.length() == 0 || error.length() > 10240)
            return;

        MapbarStatistic.getInstance().emitErrorReport(context, error);
    }


    public static void onEvent(Context context, String event_id) {

        onEvent(context, event_id, 1);
    }

    public static void onEvent(Context context, String event_id, String label
    ) {

        // An empty or null label is rejected here and not passed on as "no label", because the
        // other overloads already cover the unlabelled case.
        if (label != null && label.length() != 0) {

            onEvent(context, event_id, label, 1);
        } else if (MapbarStatistic.testMode)
            Log.e("MapbarStatistic", "label is null or empty in onEvent");

    }


    public static void onEvent(Context context, String event_id, int acc
    ) {

        // A null label means the event is recorded without a label and counted acc times.
        onEvent(context, event_id, null, acc);
    }


    /**
     * The checks run in this order: appkey, context, event id, then count. The first check that
     * fails returns without starting a thread.
     */
    public static void onEvent(Context context, String event_id, String label,
                               int acc) {

        try {
            String strAppkey = Collection.getAPPKey(context);

            if (strAppkey == null || strAppkey.length() == 0) {
                if (MapbarStatistic.testMode)
                    Log.e("MapbarStatistic", "unexpected empty appkey in onEvent");

                return;
            }

            if (context == null) {
                if (MapbarStatistic.testMode)
                    Log.e("MapbarStatistic", "unexpected null context in onEvent");

                return;
            }

            if (event_id == null || event_id.length() == 0) {
                if (MapbarStatistic.testMode)
                    Log.e("MapbarStatistic", "tag is null or empty in onEvent");

                return;
            }

            // The count must be positive: for example, 0 or -3 is rejected, while 5 records the
            // event five times.
            if (acc <= 0) {
                if (MapbarStatistic.testMode)
                    Log.e("MapbarStatistic", "Illegal value of acc in onEvent");

                return;
            }

            new InvokeHander(context, strAppkey, event_id, label, acc, 3).start();

        } catch (Exception e) {
            if (MapbarStatistic.testMode) {
                Log.e("MapbarStatistic",
                        "Exception occurred in MapbarStatistic.onEvent(). ");
                e.printStackTrace();
            }
        }
    }


    public static void updateOnlineConfig(final Context context) {

        try {

            if (context == null) {
                // This message is logged even when testMode is off, unlike the other methods'
                // logs.
                Log.e("MapbarStatistic", "unexpected null context in updateOnlineConfig");

                return;
            }

            MapbarStatistic.getInstance().sendGetOnlineConfig(context);

        } catch (Exception e) {
            if (MapbarStatistic.testMode)
                Log.e("MapbarStatistic", "exception in updateOnlineConfig");

        }
    }

    public static String getConfigParams(Context context, String key) {
        SharedPreferences spref = Prosess.getShareSet(context);
        // A missing key returns an empty string and not null, so callers cannot tell an absent key
        // from one stored as empty.
        return spref.getString(key, "");
    }


}
