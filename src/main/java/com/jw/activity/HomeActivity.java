/*
 * Hosts a five-tab screen in which RadioButtons swap fragments tagged "home", "book", "message",
 * "appointment" and "my" inside one container, and links the screen to push, location and update
 * work. onCreate registers a receiver for four broadcast actions, uploads a stored push identifier
 * if one exists, and schedules a location polling service for one minute later. It then adds the
 * home fragment and may post a refresh, a rank-change dialog or an update dialog. The receiver
 * either forwards work to a main-thread Handler or shows a dialog. The static sendLatLon and
 * postBDPush build request URLs from keys derived from the current Unix second, and they call
 * themselves again when the response parser asks for a retry.
 */
package com.jw.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.jw.fragment.FragmentAppointment;
import com.jw.fragment.FragmentBook;
import com.jw.fragment.FragmentMain;
import com.jw.fragment.FragmentMessage;
import com.jw.fragment.FragmentMy;
import com.jw.net.HttpGetData;
import com.jw.peisongyuan.R;
import com.jw.service.DownloadService;
import com.jw.service.UpdateLocation;
import com.jw.util.Constant;
import com.jw.util.LogUtil;
import com.jw.util.PollingUtils;
import com.jw.util.SpUtil;
import com.jw.util.Utils;
import com.jw.util.Utils.NetWorkListener;
import com.jw.widget.TAlertDialog;
import com.jw.widget.TAlertDialog.HandleViewEvent;

import java.util.Map;

/**
 * Serves as the click listener for all five tab buttons. The public goTo methods take a single
 * View parameter, which is the signature Android requires for click handlers named in XML.
 */
public class HomeActivity extends FragmentActivity implements OnClickListener
{
    private Context ctx;
    /**
     * Both come from the "zxdpsydata" store. sp1 is fetched through SpUtil using the stored
     * PHONE_NUMBER, which is an empty string when none was saved.
     */
    private SharedPreferences sp, sp1;
    /**
     * Each case of onClick unchecks the other four buttons by hand, so only the tapped button
     * stays checked.
     */
    private RadioButton home, book, message, appointment, my;
    /**
     * Each tag is both the fragment tag and the back-stack name. findFragmentByTag with these tags
     * is the only way the activity finds a tab's fragment.
     */
    private final static String TAB_HOME = "home";
    private final static String TAB_BOOK = "book";
    private final static String TAB_MESSAGE = "message";
    private final static String TAB_MY = "my";
    private final static String TAB_APPOINTMENT = "appointment";
    /**
     * These fields are static so that static callers such as setUnreadTipsIsShow can reach them.
     * Every onCreate overwrites them, so they refer to the most recently created HomeActivity.
     */
    private static FragmentManager fragmentManager;
    private static TextView unReadView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home);

        // Registers this activity with the application object. Its exit() is the shutdown path
        // used by every dialog in this class that ends the app.
        XApplication.instance.addActivity(this);
        // "com.zxdpsy.baidupush" leads to a push-identifier upload. "changeReadStatus" and
        // "com.zxdpsy.baidupushMsg" adjust count. "LOCATION_WRONG" opens a restart dialog.
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("com.zxdpsy.baidupush");
        intentfilter.addAction("changeReadStatus");
        intentfilter.addAction("LOCATION_WRONG");
        intentfilter.addAction("com.zxdpsy.baidupushMsg");
        // Unregistered once: by whichever of onDestroy and the two exit dialogs runs first.
        receiver = new MyBroadcastReciver();
        registerReceiver(receiver, intentfilter);
        // Holds "HomeActivity"; assigned here rather than at the declaration.
        TAG = HomeActivity.class.getSimpleName();
        ctx = this;
        sp = getSharedPreferences("zxdpsydata", MODE_PRIVATE);
        String phone = sp.getString("PHONE_NUMBER", "");
        sp1 = SpUtil.getSharePerference(phone, this);
        // The push SDK is started with the application context rather than the activity.
        PushManager.getInstance().initialize(this.getApplicationContext());

        /**
         * 本地保存的百度push标识不为空，则调用接口传入后台
         */
        String bdPush = ctx.getSharedPreferences("zxdpsydata", MODE_PRIVATE)
                .getString("BD_PUSH", "");
        // postBDPush applies its own checks as well (network present, STATUS_ID not -1), and it
        // reads the identifier from preferences again instead of using this local copy.
        if(!TextUtils.isEmpty(bdPush))
        {
            postBDPush(ctx, "HomeFromLocal");
        }

        // 延时1分钟后再启动更新经纬度的轮询服务
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Runs 60000 ms (one minute) after onCreate. The Handler is created on the main
                // thread, so the runnable also runs there, and it keeps a reference to the
                // activity until it fires.
                PollingUtils.startPollingService(HomeActivity.this,
                        Constant.UPDATE_TIME, UpdateLocation.class,
                        "com.zxdpsy.service.UpdateLocation");
            }
        }, 60000);
        home = (RadioButton)findViewById(R.id.rb_main);
        book = (RadioButton)findViewById(R.id.rb_book);
        message = (RadioButton)findViewById(R.id.rb_message);
        appointment = (RadioButton)findViewById(R.id.rb_appointment);
        my = (RadioButton)findViewById(R.id.rb_my);
        unReadView = (TextView)findViewById(R.id.tv_unread_message);

        home.setOnClickListener(this);
        book.setOnClickListener(this);
        message.setOnClickListener(this);
        appointment.setOnClickListener(this);
        my.setOnClickListener(this);
        // Must be assigned before addFragment, which reads this field.
        fragmentManager = getSupportFragmentManager();
        // Every onCreate adds a new home fragment through its own committed transaction, with
        // back-stack entry "home".
        addFragment(new FragmentMain(), TAB_HOME);
        // commit() is asynchronous, so the home fragment is not attached when onCreate returns.
        // The 100 ms delay lets the transaction run before FragmentMain.refresh is called.
        if (getIntent().getBooleanExtra("REFRESH", false))
        {
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    FragmentMain.refresh();
                }
            }, 100);
        }
        // All three conditions must hold. SHOW_DEGREE_TIPS defaults to true when absent, and a
        // launch with REFRESH=true never shows the dialog, even when rankChangeTitle is set.
        if (!TextUtils.isEmpty(Constant.rankChangeTitle)
                && getIntent().getBooleanExtra("SHOW_DEGREE_TIPS", true)
                && !getIntent().getBooleanExtra("REFRESH", false))
        {
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    showDegreeStatus();
                }
            }, 1000);
        }
        // 版本升级
        if (getIntent().getBooleanExtra("SHOW_UPDATE", false))
        {
            // The update dialog needs both SHOW_UPDATE=true in the intent and hasNewVersion equal
            // to "1"; a missing extra means no check.
            if (Constant.hasNewVersion.equals("1"))
            {
                checkUpdate();
            }
        }
    }

    /**
     * Reuses the confirm layout but hides the title, the cancel button and both divider lines,
     * leaving rankChangeContent and one button that only closes the dialog. rankChangeTitle is
     * used solely as the trigger in onCreate and is not displayed.
     */
    private void showDegreeStatus()
    {
        final TAlertDialog dlg1 = new TAlertDialog(ctx,
                R.layout.alert_dialog_confirm_send_verifycode, false, false);
        dlg1.setListener(new HandleViewEvent()
        {
            @Override
            public void handleView(View v)
            {
                ((TextView)v.findViewById(R.id.tv_number))
                        .setText(Constant.rankChangeContent);
                ((TextView)v.findViewById(R.id.tv_dialog_title))
                        .setVisibility(View.GONE);
                ((TextView)v.findViewById(R.id.bt_confirm)).setText("确认");
                v.findViewById(R.id.bt_cancle).setVisibility(View.GONE);
                v.findViewById(R.id.line1).setVisibility(View.GONE);
                v.findViewById(R.id.line).setVisibility(View.GONE);
                v.findViewById(R.id.bt_confirm).setOnClickListener(
                        new OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                dlg1.cancel();
                            }
                        });
            }
        });
        dlg1.show();
    }

    /**
     * Both buttons close the dialog first. Confirming always ends the app after starting the
     * download. Declining ends it only when needUpgrade is "1", so a required upgrade cannot be
     * declined while the app keeps running.
     */
    private void checkUpdate()
    {
        final TAlertDialog dlg1 = new TAlertDialog(ctx,
                R.layout.alert_dialog_confirm_send_verifycode, false, false);
        dlg1.setListener(new HandleViewEvent()
        {
            @Override
            public void handleView(View v)
            {
                ((TextView)v.findViewById(R.id.tv_number))
                        .setText(" 检测到最新版本，请及时更新");
                ((TextView)v.findViewById(R.id.tv_dialog_title)).setText("版本更新");
                ((TextView)v.findViewById(R.id.bt_cancle)).setText("放弃");
                ((TextView)v.findViewById(R.id.bt_confirm)).setText("更新");

                v.findViewById(R.id.bt_confirm).setOnClickListener(
                        new OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                dlg1.cancel();
                                // The download service is started before exit(), while the
                                // activity context is still live, and it receives
                                // Constant.downloadUrl under the "URL" extra.
                                startService(new Intent(ctx, DownloadService.class)
                                        .putExtra("URL", Constant.downloadUrl));
                                XApplication.instance.exit();
                            }
                        });
                v.findViewById(R.id.bt_cancle).setOnClickListener(
                        new OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                dlg1.cancel();
                                // needUpgrade is read when the button is pressed, not when the
                                // dialog was built.
                                if (Constant.needUpgrade.equals("1"))
                                {
                                    XApplication.instance.exit();
                                }
                            }
                        });
            }
        });
        dlg1.show();
    }

    /**
     * Each call commits its own transaction and pushes a back-stack entry named by the tag.
     * onKeyDown consumes the back key, so these entries are never popped by a back press.
     */
    private void addFragment(Fragment fg, String tag)
    {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.fragment_root, fg, tag);
        ft.addToBackStack(tag);
        ft.commit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        Utils.println(newConfig.locale + "----------HomeActivity_onConfigurationChanged----------");
    }

    /**
     * Hides and shows of existing fragments are collected in one transaction. A tab whose fragment
     * does not exist yet is added through addFragment in a separate transaction. For example, a
     * first tap on book while only home exists hides home in ft, commits an add of a new
     * FragmentBook, and then commits ft.
     */
    @Override
    public void onClick(View v)
    {
        // This transaction is begun before the switch and committed after it, so a click from any
        // other view id commits an empty transaction.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        switch (v.getId())
        {
            case R.id.rb_main:
                book.setChecked(false);
                message.setChecked(false);
                appointment.setChecked(false);
                my.setChecked(false);
                if (fragmentManager.findFragmentByTag(TAB_HOME) != null)
                {
                    // In this case the show or add comes before the hides, unlike the other cases.
                    // Within one transaction the order of show and hide has no effect.
                    ft.show(fragmentManager.findFragmentByTag(TAB_HOME));
                } else
                {
                    addFragment(new FragmentMain(), TAB_HOME);
                }
                if (fragmentManager.findFragmentByTag(TAB_BOOK) != null)
                {
                    ft.hide(fragmentManager.findFragmentByTag(TAB_BOOK));
                }
                if (fragmentManager.findFragmentByTag(TAB_MESSAGE) != null)
                {
                    ft.hide(fragmentManager.findFragmentByTag(TAB_MESSAGE));
                }
                if (fragmentManager.findFragmentByTag(TAB_MY) != null)
                {
                    ft.hide(fragmentManager.findFragmentByTag(TAB_MY));
                }
                if (fragmentManager.findFragmentByTag(TAB_APPOINTMENT) != null)
                {
                    ft.hide(fragmentManager.findFragmentByTag(TAB_APPOINTMENT));
                }
                break;
            case R.id.rb_book:
                home.setChecked(false);
                message.setChecked(false);
                appointment.setChecked(false);
                my.setChecked(false);
                if (fragmentManager.findFragmentByTag(TAB_HOME) != null)
                {
                    ft.hide(fragmentManager.findFragmentByTag(TAB_HOME));
                }
                if (fragmentManager.findFragmentByTag(TAB_MESSAGE) != null)
                {
                    ft.hide(fragmentManager.findFragmentByTag(TAB_MESSAGE));
                }
                if (fragmentManager.findFragmentByTag(TAB_MY) != null)
                {
                    ft.hide(fragmentManager.findFragmentByTag(TAB_MY));
                }
                if (fragmentManager.findFragmentByTag(TAB_APPOINTMENT) != null)
                {
                    ft.hide(fragmentManager.findFragmentByTag(TAB_APPOINTMENT));
                }
                if (fragmentManager.findFragmentByTag(TAB_BOOK) != null)
                {
                    ft.show(fragmentManager.findFragmentByTag(TAB_BOOK));
                } else
                {
                    addFragment(new FragmentBook(), TAB_BOOK);
                }
                break;
            case R.id.rb_message:
                home.setChecked(false);
                book.setChecked(false);
                appointment.setChecked(false);
                my.setChecked(false);
                if (fragmentManager.findFragmentByTag(TAB_HOME) != null)
                {
                    ft.hide(fragmentManager.findFragmentByTag(TAB_HOME));
                }
                if (fragmentManager.findFragmentByTag(TAB_BOOK) != null)
                {
                    ft.hide(fragmentManager.findFragmentByTag(TAB_BOOK));
                }
                if (fragmentManager.findFragmentByTag(TAB_MY) != null)
                {
                    ft.hide(fragmentManager.findFragmentByTag(TAB_MY));
                }
                if (fragmentManager.findFragmentByTag(TAB_APPOINTMENT) != null)
                {
                    ft.hide(fragmentManager.findFragmentByTag(TAB_APPOINTMENT));
                }
                if (fragmentManager.findFragmentByTag(TAB_MESSAGE) != null)
                {
                    ft.show(fragmentManager.findFragmentByTag(TAB_MESSAGE));
                } else
                {
                    addFragment(new FragmentMessage(), TAB_MESSAGE);
                }
                break;
            case R.id.rb_appointment:
                home.setChecked(false);
                book.setChecked(false);
                message.setChecked(false);
                my.setChecked(false);
                if (fragmentManager.findFragmentByTag(TAB_HOME) != null)
                {
                    ft.hide(fragmentManager.findFragmentByTag(TAB_HOME));
                }
                if (fragmentManager.findFragmentByTag(TAB_MESSAGE) != null)
                {
                    ft.hide(fragmentManager.findFragmentByTag(TAB_MESSAGE));
                }
                if (fragmentManager.findFragmentByTag(TAB_MY) != null)
                {
                    ft.hide(fragmentManager.findFragmentByTag(TAB_MY));
                }
                if (fragmentManager.findFragmentByTag(TAB_BOOK) != null)
                {
                    ft.hide(fragmentManager.findFragmentByTag(TAB_BOOK));
                }
                if (fragmentManager.findFragmentByTag(TAB_APPOINTMENT) != null)
                {
                    ft.show(fragmentManager.findFragmentByTag(TAB_APPOINTMENT));
                } else
                {
                    addFragment(new FragmentAppointment(), TAB_APPOINTMENT);
                }
                break;


            case R.id.rb_my:
                home.setChecked(false);
                book.setChecked(false);
                message.setChecked(false);
                appointment.setChecked(false);
                if (fragmentManager.findFragmentByTag(TAB_HOME) != null)
                {
                    ft.hide(fragmentManager.findFragmentByTag(TAB_HOME));
                }
                if (fragmentManager.findFragmentByTag(TAB_MESSAGE) != null)
                {
                    ft.hide(fragmentManager.findFragmentByTag(TAB_MESSAGE));
                }
                if (fragmentManager.findFragmentByTag(TAB_BOOK) != null)
                {
                    ft.hide(fragmentManager.findFragmentByTag(TAB_BOOK));
                }
                if (fragmentManager.findFragmentByTag(TAB_APPOINTMENT) != null)
                {
                    ft.hide(fragmentManager.findFragmentByTag(TAB_APPOINTMENT));
                }
                if (fragmentManager.findFragmentByTag(TAB_MY) != null)
                {
                    ft.show(fragmentManager.findFragmentByTag(TAB_MY));
                } else
                {
                    addFragment(new FragmentMy(), TAB_MY);
                }
                break;

        }
        // Committing the hides after addFragment's own commit means both transactions are queued,
        // with the add queued first.
        ft.commit();
    }

    /**
     * Expects View.VISIBLE, View.INVISIBLE or View.GONE. It works only after some HomeActivity has
     * run onCreate, because that is where unReadView is set; it acts on the latest instance's
     * view.
     */
    public static void setUnreadTipsIsShow(int visible)
    {
        unReadView.setVisibility(visible);
    }

    /**
     * Set to null once an exit dialog has unregistered it, which makes the null checks skip any
     * second unregister.
     */
    private BroadcastReceiver receiver;

    // 上传最新经纬度
    public static void sendLatLon(final Context ctx)
    {
        // With no connection the upload is skipped and nothing is scheduled to retry it.
        if (Utils.isConnect(ctx))
        {
            // Milliseconds are divided down to seconds, so 12345678 ms becomes 12345. The same
            // value feeds the key, the result key, the URL and the response parser, so the
            // response is checked against the timestamp of the request.
            final long visitTime = System.currentTimeMillis() / 1000;
            final String resultKey = Utils.getResultKey("123", visitTime, ctx);
            String key = Utils.getKey("123", visitTime, ctx);
            // Longitude and latitude are appended as raw query parameters, read from Constant at
            // call time.
            String url = Utils.getMainUrl(key, "123", visitTime,
                    "/phone/psy/resetLngLatJsonPhone.htm", ctx)
                    + "&longitude="
                    + Constant.lon
                    + "&latitude="
                    + Constant.lat;
            HttpGetData httpGet = new HttpGetData();
            httpGet.setCallBack(ctx, new HttpGetData.CallBack()
            {
                @Override
                public void handlerData(String msg)
                {
                    // needReDo calls sendLatLon again, which computes a new timestamp and keys and
                    // sends a new request.
                    Map<String, String> backMsg = Utils.parseResponseResult(ctx,
                            msg, "123", visitTime, resultKey, new NetWorkListener()
                            {
                                @Override
                                public void needReDo()
                                {
                                    sendLatLon(ctx);
                                }
                            });
                    // the result flag is read but not acted upon
                    backMsg.get("BACKFLAG").equals("1");
                }
            }, url);
        }
    }

    /**
     * Decremented on changeReadStatus and incremented on "psy_appnotify" pushes, with no lower
     * bound: two decrements from zero leave it at -2.
     */
    private int count = 0;
    /**
     * Created during field initialization, so it is tied to the looper of the thread that builds
     * the activity, which is the main thread. Only what == 0 has a case here; any other value
     * passes through the switch with no action.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 0:
                    postBDPush(ctx, "HomeGet");
                    break;
            }
        }
    };

    // 上传百度push的唯一标识
    public static void postBDPush(final Context ctx, final String tag)
    {
        // 网络正常且状态有效时才上传
        if (Utils.isConnect(ctx) && Constant.STATUS_ID != -1)
        {
            // As in sendLatLon, this one timestamp ties the request keys, the URL and the response
            // check together.
            final long visitTime = System.currentTimeMillis() / 1000;
            final String resultKey = Utils.getResultKey("123", visitTime, ctx);
            String key = Utils.getKey("123", visitTime, ctx);
            // The identifier is read from preferences each time, not passed in, so a retry sends
            // whatever value is stored then. If onDestroy has removed it, the parameter is sent
            // empty.
            String url = Utils.getMainUrl(key, "123", visitTime,
                    "/phone/psy/pushPhoneParamJsonPhone.htm", ctx)
                    + "&pushPhoneParam="
                    + ctx.getSharedPreferences("zxdpsydata", MODE_PRIVATE)
                    .getString("BD_PUSH", "");
            HttpGetData httpGet = new HttpGetData();
            httpGet.setCallBack(ctx, new HttpGetData.CallBack()
            {
                @Override
                public void handlerData(String msg)
                {
                    Map<String, String> backMsg = Utils.parseResponseResult(ctx,
                            msg, "123", visitTime, resultKey, new NetWorkListener()
                            {
                                @Override
                                public void needReDo()
                                {
                                    // The retry keeps the caller's tag, so log lines still show
                                    // where the upload started.
                                    postBDPush(ctx, tag);
                                }
                            });

                    // Success only writes a log line tagged with the caller. Failure logs
                    // BACKMESSAGE when it is non-empty; neither branch changes any state.
                    if (backMsg.get("BACKFLAG").equals("1"))
                    {
                        Utils.println(tag + "------------------提交推送标识成功----------------");
                    } else
                    {
                        if (!TextUtils.isEmpty(backMsg.get("BACKMESSAGE")))
                        {
                            Utils.println(backMsg.get("BACKMESSAGE"));
                        }

                    }
                }
            }, url);
        }

    }

    /**
     * Hides the message text and one divider and asks "确认退出吗？". Confirming shuts the app down, and
     * cancelling only closes the dialog.
     */
    private void showExitDialog()
    {
        final TAlertDialog dlg = new TAlertDialog(ctx,
                R.layout.alert_dialog_confirm_send_verifycode, false, false);
        dlg.setListener(new HandleViewEvent()
        {
            @Override
            public void handleView(View v)
            {
                ((TextView)v.findViewById(R.id.tv_number))
                        .setVisibility(View.GONE);
                v.findViewById(R.id.line1).setVisibility(
                        View.GONE);
                ((TextView)v.findViewById(R.id.tv_dialog_title))
                        .setText("确认退出吗？");
                v.findViewById(R.id.bt_confirm).setOnClickListener(
                        new OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                dlg.cancel();
                                // Unregistering a receiver a second time throws an
                                // IllegalArgumentException. Nulling the field lets onDestroy skip
                                // its own unregister.
                                if (receiver != null)
                                {
                                    unregisterReceiver(receiver);
                                    receiver = null;
                                }
                                NotificationManager notifica = (NotificationManager)ctx
                                        .getSystemService(NOTIFICATION_SERVICE);
                                // Removes every notification this app has posted, so none remain
                                // after exit.
                                notifica.cancelAll();
                                XApplication.instance.exit();
                            }
                        });
                v.findViewById(R.id.bt_cancle).setOnClickListener(
                        new OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                dlg.cancel();
                            }
                        });
            }
        });
        dlg.show();
    }

    /**
     * The back key always returns true, which consumes it, so the default back behaviour (popping
     * the fragment back stack or finishing) never runs. Any other key is passed to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean isFinish = true;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // isVisible is false for a hidden fragment, so pressing back on any other tab goes
            // straight to the exit dialog. When the My tab is on screen and FragmentMy.isShow is
            // set, back goes to FragmentMy.onBackPressed instead.
            if (fragmentManager.findFragmentByTag(TAB_MY) != null
                    && fragmentManager.findFragmentByTag(TAB_MY).isVisible())
            {
                if (FragmentMy.isShow)
                {
                	FragmentMy.onBackPressed();
                } else
                {
                    showExitDialog();
                }
            } else
            {
                showExitDialog();
            }
        } else
        {
            isFinish = super.onKeyDown(keyCode, event);
        }
        return isFinish;
    }

    /**
     * Registered without a Handler, so onReceive runs on the main thread and can show dialogs
     * directly. Actions are matched with equals in the order listed; each broadcast triggers at
     * most one branch.
     */
    private class MyBroadcastReciver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("com.zxdpsy.baidupush"))
            {
                // Sent as message 0, which the handler turns into postBDPush with the tag
                // "HomeGet".
                handler.sendEmptyMessage(0);
            } else if (intent.getAction().equals("changeReadStatus"))
            {
                // Lowers count and then sends Constant.HANDLER_GET_UNREAD_MESSAGE_COUNT to
                // handler.
                count--;
                handler.sendEmptyMessage(Constant.HANDLER_GET_UNREAD_MESSAGE_COUNT);
            } else if (intent.getAction().equals("com.zxdpsy.baidupushMsg"))
            {
                String type = intent.getStringExtra("type");
                // Only pushes whose "type" extra is "psy_appnotify" are counted. A missing, empty
                // or different type is ignored.
                if (!TextUtils.isEmpty(type) && type.equals("psy_appnotify"))
                {
                    count++;
                    handler.sendEmptyMessage(Constant.HANDLER_GET_UNREAD_MESSAGE_COUNT);

                }
            } else if (intent.getAction().equals("LOCATION_WRONG"))
            {
                // A single-button dialog built from the same layout. Confirming runs the same
                // shutdown as the exit dialog: unregister once, clear notifications, exit.
                final TAlertDialog dlg = new TAlertDialog(ctx,
                        R.layout.alert_dialog_confirm_send_verifycode, false,
                        false);
                dlg.setListener(new HandleViewEvent()
                {
                    @Override
                    public void handleView(View v)
                    {
                        ((TextView)v.findViewById(R.id.tv_number))
                                .setVisibility(View.GONE);
                        v.findViewById(R.id.line1).setVisibility(
                                View.GONE);
                        v.findViewById(R.id.bt_cancle).setVisibility(View.GONE);
                        v.findViewById(R.id.line).setVisibility(View.GONE);

                        ((TextView)v.findViewById(R.id.tv_dialog_title))
                                .setText("定位您的位置时出错，需要关闭后重启");
                        v.findViewById(R.id.bt_confirm).setOnClickListener(
                                new OnClickListener()
                                {

                                    @Override
                                    public void onClick(View v)
                                    {
                                        dlg.cancel();
                                        if (receiver != null)
                                        {
                                            unregisterReceiver(receiver);
                                            receiver = null;
                                        }
                                        NotificationManager notifica = (NotificationManager)ctx
                                                .getSystemService(NOTIFICATION_SERVICE);
                                        notifica.cancelAll();
                                        XApplication.instance.exit();
                                    }
                                });
                    }
                });
                dlg.show();
            }
        }
    }

    // 启动fragment_my中的界面
    public void goToAccountBalance(View v)
    {
        // The View argument is ignored; a plain intent starts the activity with no result
        // expected. goToSetting and goToMyEquipment follow the same pattern.
        Intent intent = new Intent(HomeActivity.this,
                AccountBalanceActivity.class);
        startActivity(intent);
    }

    public void goToSetting(View v)
    {
        Intent intent = new Intent(HomeActivity.this, SettingActivity.class);
        startActivity(intent);
    }

    public void goToMyEquipment(View v)
    {
        Intent intent = new Intent(HomeActivity.this, MyEquipmentActivity.class);
        startActivity(intent);
    }

    /**
     * Only a fragment that passes isVisible at delivery gets the result. A result meant for a
     * fragment that is hidden at that moment reaches no tab.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Each tab whose fragment exists receives the result if it is visible.
        if (fragmentManager.findFragmentByTag(TAB_HOME) != null)
        {
            if (fragmentManager.findFragmentByTag(TAB_HOME).isVisible())
            {
                fragmentManager.findFragmentByTag(TAB_HOME).onActivityResult(
                        requestCode, resultCode, data);
            }
        }
        if (fragmentManager.findFragmentByTag(TAB_BOOK) != null)
        {
            if (fragmentManager.findFragmentByTag(TAB_BOOK).isVisible())
            {
                fragmentManager.findFragmentByTag(TAB_BOOK).onActivityResult(
                        requestCode, resultCode, data);
            }
        }
        if (fragmentManager.findFragmentByTag(TAB_MESSAGE) != null)
        {
            if (fragmentManager.findFragmentByTag(TAB_MESSAGE).isVisible())
            {
                fragmentManager.findFragmentByTag(TAB_MESSAGE).onActivityResult(
                        requestCode, resultCode, data);
            }
        }
        if (fragmentManager.findFragmentByTag(TAB_APPOINTMENT) != null)
        {
            if (fragmentManager.findFragmentByTag(TAB_APPOINTMENT).isVisible())
            {
                fragmentManager.findFragmentByTag(TAB_APPOINTMENT).onActivityResult(
                        requestCode, resultCode, data);
            }
        }
        if (fragmentManager.findFragmentByTag(TAB_MY) != null)
        {
            if (fragmentManager.findFragmentByTag(TAB_MY).isVisible())
            {
                fragmentManager.findFragmentByTag(TAB_MY).onActivityResult(
                        requestCode, resultCode, data);
            }

        }
    }

    /**
     * Assigned in onCreate.
     */
    private String TAG;

    /**
     * The receiver field is not nulled here; the null check avoids a second unregister after an
     * exit dialog has already done it.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        LogUtil.d("onDestroy");
        if (receiver != null)
        {
            unregisterReceiver(receiver);
        }
        // Removing BD_PUSH means the next onCreate will not upload an identifier until a new one
        // is stored. commit() writes synchronously, and its success flag is ignored.
        ctx.getSharedPreferences("zxdpsydata", MODE_PRIVATE)
                .edit().remove("BD_PUSH").commit();
    }
}
