/*
 * A base call screen with shared helpers for the dialpad, button animations, volume keys, caller
 * parsing and server requests. onCreate loads the fade and move animations and registers a
 * connectivity receiver, and onDestroy unregisters it. Each connectivity change updates the
 * current call with default parameters. Digits tapped on the dialpad are inserted at the cursor,
 * and the same character is sent as DTMF on the call field. Subclasses must set the layout and
 * assign dialpad_background and endCall before initDialpad or showDialpad runs, because both use
 * them.
 */
package org.pjsip.pjsua2.app;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.CyviTor.main.Const;
import com.CyviTor.main.FNApplication;
import com.CyviTor.main.Interaction;
import com.CyviTor.main.Logger;
import com.CyviTor.main.R;
import com.CyviTor.main.adapters.FNDialAdapter;
import com.CyviTor.main.model.FNRateItem;
import com.CyviTor.main.utils.DBController;
import com.CyviTor.main.utils.FNskin;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.ToneGenerator;

public class HelpActivity extends Activity implements SensorEventListener {
    /**
     * Runs on every CONNECTIVITY_ACTION broadcast while the activity is between onCreate and
     * onDestroy.
     */
    private BroadcastReceiver myWifiReceiver = new BroadcastReceiver(){

        public void onReceive(Context context, Intent intent) {

            DisplayWifiState();
        }};
    /**
     * Filled from MainActivity.account.call when that is non-null. It is also the target for
     * dialpad DTMF.
     */
    MyCall call;
    /**
     * Despite its name, this handles any active Wi-Fi or mobile network, not only Wi-Fi. With no
     * active network it does nothing.
     */
    private void DisplayWifiState(){

        WifiManager myWifiManager = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = myWifiManager.getConnectionInfo();

        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null &&
                (ni.getType()==ConnectivityManager.TYPE_WIFI ||
                        ni.getType()==ConnectivityManager.TYPE_MOBILE)) {
            int ip = info.getIpAddress();

            int ip1 = ip/16777216;
            int r1 = ip%16777216;

            int ip2 = r1/65536;
            int r2 = r1%65536;

            int ip3 = r2/256;
            int r3 = r2%256;
            String curNumbers = String.valueOf(r3) + "." + String.valueOf(ip3)
                    + "." + String.valueOf(ip2) + "." + String.valueOf(ip1);
            // If the int is negative (top byte 128 or more), its parts come out negative and this
            // drops their minus signs.
            curNumbers = curNumbers.replace("-","");
            // Skipped when MyApp.isOld is set. Otherwise the call keeps its previous value if the
            // account has none, and a null call throws inside the try, where the error is only
            // logged.
            if(!MyApp.isOld) {
                CallOpParam prm = new CallOpParam();
                try {
                    if(MainActivity.account.call != null)
                        call = MainActivity.account.call;

                    Logger.d("CALL is " + call);
                    call.update(prm);
                }

                catch (Exception e) {
                    Logger.e(e.toString());
                    e.printStackTrace();
                }
            }
        }
    }
    private ToneGenerator generator;
    private Sensor mProximity;
    /**
     * No layout is set here. The animations loaded here are used later, so fadeInView only works
     * after onCreate.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        move = AnimationUtils.loadAnimation(this, R.anim.to_center);

        registerReceiver(myWifiReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * This loops forever: each time the pulse ends it restarts after a 1200 ms offset, until the
     * view's animation is cleared.
     */
    public void prepareOutComeAnim(){
        final Animation a = AnimationUtils.loadAnimation(this, R.anim.circle);
        findViewById(R.id.end_call0).startAnimation(a);

        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                a.setStartOffset(1200);
                findViewById(R.id.end_call0).startAnimation(a);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * Both buttons share one Animation object, so they pulse in step, and the single listener
     * restarts both.
     */
    public void prepareIncomeAnim(){
        final Animation a = AnimationUtils.loadAnimation(this, R.anim.circle);
        findViewById(R.id.receive0).startAnimation(a);
        findViewById(R.id.reject0).startAnimation(a);

        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                a.setStartOffset(1200);
                findViewById(R.id.receive0).startAnimation(a);
                findViewById(R.id.reject0).startAnimation(a);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    protected GridView vDialGrid;
    protected EditText vTxtNum;
    protected View endCall;
    protected View dialpad_background;
    /**
     * showDialpad keeps this in step with the panel's visibility; the hide button also clears it.
     */
    protected boolean isDialpadShown;
    /**
     * endCall and dialpad_background must already be assigned: the drop button clicks endCall, and
     * applySkin colours dialpad_background.
     */
    protected void initDialpad() {
        //DIALPAD
        vDialGrid = findViewById(R.id.dialpad_grid);
        vDialGrid.setAdapter(new FNDialAdapter(this));

        // Setup display number
        vTxtNum = findViewById(R.id.dial_num_txt);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            vTxtNum.setRawInputType(InputType.TYPE_CLASS_TEXT);
            vTxtNum.setTextIsSelectable(true);
        } else {
            vTxtNum.setRawInputType(InputType.TYPE_NULL);
            vTxtNum.setFocusable(true);
        }

        // Drop simply clicks endCall, so hanging up from the dialpad behaves like the main
        // end-call button.
        findViewById(R.id.drop).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                endCall.performClick();
            }
        });
        // Resets the show-dialpad button to a black numpad icon on a gray circle before hiding the
        // panel.
        findViewById(R.id.hideDialpad).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ImageView btn = findViewById(R.id.showDialpad);
                btn.setBackgroundResource(R.drawable.gray_circle);

                Drawable draw = getResources().getDrawable(R.drawable.numpad);
                draw.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
                btn.setImageDrawable(draw);
                showDialpad(false);
                isDialpadShown=false;
            }
        });

        applySkin();


        vDialGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                hideKeyboard();

                // A long press on 0 has already inserted "+". Because the long-click handler
                // returns false, a click follows, and this flag swallows it so no "0" is added.
                if (mIsLong) {
                    mIsLong = false;
                    return;
                }

                StringBuffer dialedNum = new StringBuffer(vTxtNum.getText());
                // Grid positions 0 to 8 give digits 1 to 9 (position 4 gives "5"), 9 gives "*", 10
                // gives "0" and 11 gives "#". Empty text always takes the digit at index 0.
                if (position == 9)
                    dialedNum.insert(vTxtNum.getSelectionStart(), "*");
                else if (position == 10)
                    dialedNum.insert(vTxtNum.getSelectionStart(), "0");
                else if (position == 11)
                    dialedNum.insert(vTxtNum.getSelectionStart(), "#");
                else if (dialedNum.length() == 0)
                    dialedNum.insert(0,String.valueOf(position+1));
                else
                    dialedNum.insert(vTxtNum.getSelectionStart(), String.valueOf(position+1));

                // This is read before setText, so it is the index of the inserted character. For
                // example, with "12", the cursor at 2 and position 2 tapped, the text becomes
                // "123", charAt(2) is '3', and the cursor moves to 3.
                int nextPos = vTxtNum.getSelectionStart();


                try {
                    // The tone sent is the character inserted at the insert point; with no call
                    // the exception is only printed.
                    String dtmf = String.valueOf(dialedNum.charAt(nextPos));
                    call.dialDtmf(dtmf);
                } catch (Exception e) {e.printStackTrace();}

                // Update dialer text view text
                vTxtNum.setText(dialedNum);
                try {
                    // Selection errors are ignored, so the text update still stands.
                    vTxtNum.setSelection(nextPos + 1);
                } catch (Exception e) {}

            }
        });
        vDialGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {

                hideKeyboard();

                // Long press on "0" inserts "+"
                if (position == 10) {

                        mIsLong = true;
                        StringBuffer dialedNum = new StringBuffer(vTxtNum
                                .getText());
                        dialedNum.insert(vTxtNum.getSelectionStart(), "+");
                        int nextPos = vTxtNum.getSelectionStart();
                        // Update dialer text view text
                        vTxtNum.setText(dialedNum);
                        try {
                            vTxtNum.setSelection(nextPos + 1);
                        } catch (Exception ex) {
                        }
                }
                // Returning false lets the normal click follow; see the mIsLong check above.
                return false;
            }
        });



    }


    /**
     * Flashes the touched key in the default colour for 80 ms. The listener returns false, so the
     * grid still handles the tap. A touch outside the keys gives no child view, so nothing
     * flashes.
     */
    private void applySkin() {
        dialpad_background.setBackgroundColor(FNskin.padBGColor);
        vDialGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                float xPos = event.getX();
                float yPos = event.getY();
                int position = vDialGrid.pointToPosition((int) xPos, (int)yPos);
                final View tv=vDialGrid.getChildAt(position);
                if (tv != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Briefly highlight the touched key
                    tv.setBackgroundColor(FNskin.defaultBGColor);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tv.setBackgroundColor(FNskin.padBGColor);
                        }
                    },80);
                }
                return false;
            }
        });

    }

    private void hideKeyboard() {
        // Check if no view has focus:
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from.
        if (v == null)
            return;
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
    /**
     * Set by a long press on 0 and cleared by the next click.
     */
    protected boolean mIsLong;

    public void showDialpad(boolean show) {
        // A new ToneGenerator is created on every show or hide, the previous one released; a
        // failure is printed and the dialpad still toggles.
        if (generator != null)
            generator.delete();
        generator = new ToneGenerator();
        try {
            generator.createToneGenerator();
        } catch (Exception e) {
            e.printStackTrace();
        }
        isDialpadShown = show;

        dialpad_background.setBackgroundColor(FNskin.padBGColor);
        Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
        Animation slideDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down);

        // Showing the panel clears any number typed before.
        if(show) {
            vTxtNum.setText("");
            dialpad_background.startAnimation(slideUp);
            dialpad_background.setVisibility(View.VISIBLE);

        }
        else {
            dialpad_background.startAnimation(slideDown);
            dialpad_background.setVisibility(View.GONE);
        }
    }

    public void getRate(String number) {
        // The request carries the app id and the number. The reply is handled in the listener, not
        // here.
        String req = String.format(Const.GET_RATE, Const.APP_ID, number);
        Interaction.getInstance().sendRequestA(false, req, null, new Interaction.RequestListener() {

            @Override
            public void onReceived(JSONObject response) {



                try {
                    // Only a reply whose error flag is false is stored. data.rates is itself a
                    // JSON string parsed by Gson, and a missing key throws JSONException, which is
                    // only printed.
                    if(!response.getBoolean("error")) {
                        JSONObject data = response.getJSONObject("data");
                        String rates = data.getString("rates");
                        Gson gson = new Gson();
                        FNRateItem rate = gson.fromJson(rates,FNRateItem.class);
                        if(rate != null)
                            DBController.getInstance().addRate(rate);

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] is the sensor's first reading; here it is only logged.
        float distance = event.values[0];
        Logger.e(FNApplication.get().getPackageName()," SENSOR " + distance);

    }

    private SensorManager mSensorManager;
    private Animation fadeOut;
    private Animation fadeIn;
    private Animation move;


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myWifiReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both volume keys move the stream chosen by getInCallStream and show the system volume
        // panel.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            Logger.e("fono3", " volume down");
            AudioManager audioService = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioService.adjustStreamVolume(HelpActivity.getInCallStream(), AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            Logger.e("fono3", " volume down");
            AudioManager audioService = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioService.adjustStreamVolume(HelpActivity.getInCallStream(), AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        }



        // Every key returns true, so no key press reaches the default handling, Back included.
        return true;
    }

    public static int getInCallStream() {

        if (Build.BRAND.equalsIgnoreCase("archos")
                && Build.DEVICE.equalsIgnoreCase("g7a")) {

            // The call volume stream is hard coded for this archos device

            return AudioManager.STREAM_MUSIC;
        }else{
            // On every other device, call volume is the voice-call stream.
            return AudioManager.STREAM_VOICE_CALL;
        }
    }

    public String parseIncome(String income){

        // Keeps the text before the first space without quotes: "\"100\" <sip:100@host>" gives
        // "100"; with no space, the user part of the URI: "<sip:100@host>" gives "100".
        int space = income.indexOf(" ");
        // The regex strips an optional "<" with "sip:" or "sips:" from the start, and everything
        // from the first "@" to the end, the closing ">" included.
        String number = space < 0 ? income.replaceAll("^<?sips?:|@.*$", "") : income.substring(0, space);
        number = number.replace("\"","");
        return number;
    }



    public boolean  isAlpha(String name) {
        // Only ASCII letters count, and an empty string gives false because "+" needs at least one
        // letter.
        return name.matches("[a-zA-Z]+");
    }

    public void fadeOutView(final View v){
        // A fresh animation is loaded on each call because the listener holds this view. This
        // replaces the fadeOut loaded in onCreate.
        fadeOut =  AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        v.startAnimation(fadeOut);
    }

    public void moveToCenter(final View view){

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Animates the parent's left padding from 0 to a third of the screen width over 200 ms; a
        // 1080 px wide screen ends at 360 px. The parent must be a View or the cast fails.
        ValueAnimator va = ValueAnimator.ofInt(0, size.x / 3);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                ((View)view.getParent()).setPadding((Integer) valueAnimator.getAnimatedValue(), 0, 0, 0);
            }
        });
        va.setDuration(200);
        va.start();

    }

    public void fadeInView(View v) {
        // Reuses the fade-in loaded in onCreate rather than loading a new one.
        v.startAnimation(fadeIn);

    }

    protected void sendCallStart(String number){
        String req = String.format(Const.START_CALL, Const.APP_ID, number);
        // The reply is only logged; nothing in the reply is checked.
        Interaction.getInstance().sendRequestA(false, req, null, new Interaction.RequestListener() {

            @Override
            public void onReceived(JSONObject response) {


                Logger.e("update");
            }
        });
    }


}
