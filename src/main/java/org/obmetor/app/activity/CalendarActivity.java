/*
 * Shows a month calendar of a class's absences and lets the user step between months, never past
 * today's month. onResume rebuilds the view state from the month last stored on the User
 * singleton, wires the buttons, and calls sendRequest for that month. sendRequest cancels earlier
 * requests tagged with this activity and fetches the month's absence dates, which are handed to
 * CalendarView for drawing. Tapping a marked day opens AbsenceActivity for that day, and the month
 * buttons update curDate and tjCurrTime before refetching.
 */
package org.obmetor.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.demkids.utils.AnimationUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.obmetor.Login.R;
import org.obmetor.app.MyWidget.CalendarView;
import org.obmetor.app.Singleton.BaseUrl;
import org.obmetor.app.Singleton.User;
import org.obmetor.app.dialog.DialogUtil2;

public class CalendarActivity extends Activity{
	private CalendarView calendar;
	private ImageButton calendarLeft;
	private TextView calendarCenter;
	private ImageButton calendarRight;
	/**
	 * format ("yyyy-MM-dd") parses server dates and compares days; format1 ("yyyy-MM") names
	 * months for the title parsing and for the request's time parameter.
	 */
	private SimpleDateFormat format, format1;
	private Toast toast;
	private Dialog dialog;
	private String tag="CalendarActivity ==>>";
	/**
	 * Milliseconds of the month now shown; sendRequest reads it, so it must be set before each
	 * call.
	 */
	private long curDate = 0;
	/**
	 * Milliseconds of "today", the upper limit for forward navigation.
	 */
	private long today = 0;
	private RequestQueue requestQueue;
	/**
	 * Year and month of today, compared against the shown month in setBtnStatus.
	 */
	private int todayMonth;
	private int todayYear;
    private String todayYear_Month;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar);
        DemoApplication.getInstance().addActivity(this);
        
        format =new SimpleDateFormat("yyyy-MM-dd");
        format1 =new SimpleDateFormat("yyyy-MM");
        calendar = (CalendarView) findViewById(R.id.calendar);
        calendar.setSelectMore(false); //单选
        calendarLeft = (ImageButton) findViewById(R.id.calendarLeft);
        calendarCenter = (TextView) findViewById(R.id.calendarCenter);
        calendarRight = (ImageButton) findViewById(R.id.calendarRight);
      // A stored day on the User singleton takes priority; otherwise serverTime is read as seconds
      // and multiplied by 1000 to get milliseconds.
      if(User.getUser().getToday()!=0){
    	today = User.getUser().getToday();
    	Log.i(tag,"------------gettoday--------");
      }else{
          today = Long.parseLong(User.getUser().serverTime)*1000;
      
      
      }
        // format1 yields "yyyy-MM", so after splitting on "-", index 0 is the year and index 1 the
        // month.
        todayYear_Month=format1.format(new Date(today));
        Log.i(tag,todayYear_Month + "  ====================");
        todayMonth = Integer.parseInt(todayYear_Month.split("-")[1]);
        todayYear = Integer.parseInt(todayYear_Month.split("-")[0]);

        dialog = DialogUtil2.createLoadingDialog(this, getResources().getString(R.string.refreshing));
        // Created once per activity; initView and the buttons reuse it, so cancelAll(this) can
        // reach every pending request.
        requestQueue = Volley.newRequestQueue(CalendarActivity.this);
    }

    /**
     * Runs on every onResume, so listeners are set again and the month is refetched each time the
     * screen returns.
     */
    @SuppressLint("SimpleDateFormat") private void initView(){
        //	获取上次所查看的月份
        curDate = User.getUser().tjCurrTime;
        if(curDate==0){
            User.getUser().tjCurrTime = curDate = today;
        }

        calendar.setCalendarData(new Date(curDate));
        String [] ya = calendar.getYearAndmonth().split("-");

        calendarCenter.setText(ya[0]+"年"+ya[1]+"月");
        calendarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //    点 上月 按钮是
                String [] ya =calendar.clickLeftMonth().split("-");
                calendarCenter.setText(ya[0]+"年"+ya[1]+"月");

                // Enabled without calling setBtnStatus: after moving back, the next month is
                // reachable again.
                calendarRight.setEnabled(true);
                calendarRight.setImageDrawable(getResources().getDrawable(R.drawable.r2));

                try {
                    // Parsing "yyyy-MM" gives the first day of that month at midnight in the
                    // default time zone. On ParseException curDate keeps its earlier value and the
                    // request below is still sent for that month.
                    curDate = format1.parse(ya[0] + "-" + ya[1]).getTime();
                    User.getUser().tjCurrTime = curDate;
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                sendRequest();
            }
        });


        calendarRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击了下月按钮 下月按钮的 点击事件
                String [] ya = calendar.clickRightMonth().split("-");   //ya 就是   new SimpleDateFormat("yyyy-MM")  格式化后的时间
                calendarCenter.setText(ya[0]+"年"+ya[1]+"月");  //  ya[0] 为年份，ya[1] 为月份

                // May disable this very button once today's month is reached.
                setBtnStatus(ya);

                try {
                    //curDate = 点击 下月 后的月份
                    curDate = format1.parse(ya[0]+"-"+ya[1]).getTime();   //ya 就是   new SimpleDateFormat("yyyy-MM")  格式化后的时间,返回其中的毫秒，日期的时间
                    User.getUser().tjCurrTime = curDate;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                sendRequest();
            }
        });
        // Sets the next-month button for the month first shown, before any click.
        setBtnStatus(ya);
        calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {
            @Override
            public void OnItemClick(Date selectedStartDate, Date selectedEndDate,
                                    Date downDate) {

                //============缺勤日============
                //	点击的过滤逻辑，过滤出来了哪个日期有点击的事件
                boolean ifShow = true;
                // Only single-select mode reacts to taps; in multi-select mode nothing happens.
                if ((!calendar.isSelectMore())) { // 是否多选 去反 -> true
                    Date[] absenceDates = calendar.getAbsenceDates();
                    if (absenceDates != null) {
                        for (Date d : absenceDates) {
                            // Both dates are compared as "yyyy-MM-dd" strings, so the time of day
                            // is ignored. A slot left empty by a time that did not parse is skipped.
                            if (d != null && format.format(d).equals(format.format(downDate))) {
                                //	查看缺勤信息页面
                                Intent intent = new Intent();
                                Bundle b = new Bundle();
                                b.putString("timestr", format.format(d));
                                intent.putExtras(b);
                                intent.setClass(CalendarActivity.this, AbsenceActivity.class);
                                AnimationUtil.setLayout(R.anim.slide_right_in, R.anim.slide_left_out);
                                startActivity(intent);
                                ifShow = false;
                                Log.i(tag,"查看缺勤----");
                            }
                        }
                    }
                    // Reached when no absence date matched the tapped day, or none are loaded yet.
                    if (ifShow) {
                        Toast.makeText(getApplicationContext(), "该日没有缺勤的学生！"
                                , Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Loads the absences for the month just shown.
        sendRequest();
    }

    /**
     * Disables "next month" when the shown month is today's month or later, and enables it
     * otherwise. With todayYear Y and todayMonth 6: month 6 or 7 of Y disables it, while month 5
     * of Y or any month of Y-1 enables it.
     */
    private void setBtnStatus(String []ya){
        int yam = Integer.parseInt(ya[1]); //yam 是现在的月份
        int yay = Integer.parseInt(ya[0]); //yay 是现在的年份
        if (yay >= todayYear  ) {
            if((yay != todayYear)||(yam >= todayMonth)){
                Log.w(tag, "yay=" + yay + " curYear=" + todayYear + " yam=" + yam + " curMonth=" + todayMonth);
                calendarRight.setEnabled(false);
                calendarRight.setImageDrawable(getResources().getDrawable(
                        R.drawable.r1));
            }else{
                Log.i(tag, "yay=" + yay + " curYear=" + todayYear + " yam=" + yam + " curMonth=" + todayMonth);
                calendarRight.setEnabled(true);
                calendarRight.setImageDrawable(getResources().getDrawable(
                        R.drawable.r2));
            }

        }else {
            Log.i(tag, "yay=" + yay + " curYear=" + todayYear + " yam=" + yam + " curMonth=" + todayMonth);
            calendarRight.setEnabled(true);
            calendarRight.setImageDrawable(getResources().getDrawable(
					R.drawable.r2));
        }
    }


    /**
     * 获取某班级某个月的的缺勤统计
     */
    @SuppressLint("SimpleDateFormat")
	private void sendRequest() {
        // Drops requests still pending from earlier month changes, so only the newest month's
        // reply can update the calendar.
        requestQueue.cancelAll(this);
        dialog.show();
        // The month is sent as "yyyy-MM" formatted from curDate, together with the user's token
        // and class id.
        String JSONDataUrl = BaseUrl.BASE_URL+ "kaoqin_tongji_month.php?token=" +
                User.getUser().token+ "&classid=" + User.getUser().classid +
                "&time=" + format1.format(new Date(curDate));
        
        Log.i(tag,JSONDataUrl);
        

        RetryPolicy retryPolicy = new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,JSONDataUrl,null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
            	dialog.dismiss();
                Log.i(tag, response.toString());
                try {
                    // "succ" equal to 1 means the month's data is present; any other value is
                    // handled as a rejected session and sends the user to Login.
                    if(response.getInt("succ") == 1){
                    	dialog.dismiss();
                        JSONArray jsonArray = response.getJSONArray("months");
                        // One slot for each entry in "months"; a slot stays null when its time
                        // does not parse.
                        Date[] dates =new Date[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Log.i(tag, jsonObject.toString());
                            try {
                                // optString returns "" for a missing "time", which fails to parse,
                                // so it shows the server-error toast and leaves the slot null.
                                // Each failing entry shows its own toast.
                                dates[i]=format.parse(jsonObject.optString("time"));
                                                             
                                
                            } catch (ParseException e) {
                            	dialog.dismiss();
                                toast = Toast.makeText(CalendarActivity.this, R.string.ser_err, Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        }
                        // The calendar gets the new dates and is redrawn at once through
                        // invalidate.
                        calendar.setAbsenceDates(dates);
                        Log.i(tag,"-------------------------------------set-----------------------");
                        calendar.invalidate();
                    }else{
                    	dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setClass(CalendarActivity.this, Login.class);
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                	dialog.dismiss();
                    toast = Toast.makeText(CalendarActivity.this, R.string.ser_err, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	
            	dialog.dismiss();
                toast = Toast.makeText(CalendarActivity.this, R.string.net_err, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
        
        jsonObjectRequest.setRetryPolicy(retryPolicy);
        // The tag lets cancelAll(this) in sendRequest, onKeyDown and onStop find this request.
        jsonObjectRequest.setTag(this);
        requestQueue.add(jsonObjectRequest);
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Pending requests are cancelled before closing, so their callbacks do not run after
            // finish.
            requestQueue.cancelAll(this);
            finish();
            CalendarActivity.this.overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
        }
        // Returns false for every key, so it never reports a key as handled.
        return false;
    }

    @Override
    protected void onStop() {
        // Cancelling here drops replies for a hidden screen; onResume calls initView, which
        // requests the month again.
        requestQueue.cancelAll(this);
        super.onStop();
    }

    /*************** 友盟统计 **********************/
    @Override
    public void onResume() {
        super.onResume();
        // Builds the month view and sends the request here rather than in onCreate, so each return
        // to the screen reloads the stored month.
        initView();
        MobclickAgent.onPageStart("考勤按月查看");
        MobclickAgent.onResume(this);
    }




    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("考勤按月查看");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the queue created in onCreate.
        requestQueue.stop();
        super.onDestroy();
    }
}
