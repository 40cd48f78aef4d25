/*
 * A call screen that keeps its parent activity's setup but loads a fixed layout and rebinds the
 * dialpad, speaker and mute buttons, each swapping its icon to show the new state. The speaker
 * button keeps its on/off state in the inherited speakerChecked flag. The mute button reads its
 * state from the system on each tap. The dialpad button flips isDialpadShown and hands it to
 * showDialpad, and it does nothing while isIncome is set.
 */
package org.pjsip.pjsua2.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.CyviTor.main.R;

public class CallActivityT2 extends CallActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init(int id) {
        // The id argument is ignored, so this screen always gets activity_call_t1 whatever the
        // caller passes.
        super.init(R.layout.activity_call_t1);
    }

    @Override
    protected void buttonsInit() {

        // This sets the icon on whatever speakerBtn holds on entry; the field is looked up again
        // from the layout further down.
        Drawable draw = getResources().getDrawable(R.drawable.speaker);
        speakerBtn.setImageDrawable(draw);

        dialpadBtn = findViewById(R.id.showDialpad);
        dialpadBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                // Taps are ignored during an incoming call, so the dialpad flag and panel stay as
                // they were.
                if(!isIncome) {
                    isDialpadShown = !isDialpadShown;

                    if (isDialpadShown) {
                        Drawable draw = getResources().getDrawable(R.drawable.tap_dial);
                        dialpadBtn.setImageDrawable(draw);
                    } else {
                        Drawable draw = getResources().getDrawable(R.drawable.tap_dial);
                        dialpadBtn.setImageDrawable(draw);
                    }
                    showDialpad(isDialpadShown);
                }
            }});
        speakerBtn = findViewById(R.id.speakerOn);
        speakerBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The flag flips before the branch, so true here means the speaker is being turned
                // on.
                speakerChecked = !speakerChecked;
                AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

                // The mode is set twice in each branch and the second call is the one that stays.
                // Turning on ends in MODE_NORMAL and turning off ends in MODE_IN_CALL.
                if (speakerChecked) {
                    Drawable draw = getResources().getDrawable(R.drawable.speaker_act);
                    speakerBtn.setImageDrawable(draw);
                    am.setMode(AudioManager.MODE_IN_CALL);
                    am.setMode(AudioManager.MODE_NORMAL);


                } else {
                    Drawable draw = getResources().getDrawable(R.drawable.speaker);
                    speakerBtn.setImageDrawable(draw);
                    am.setMode(AudioManager.MODE_NORMAL);
                    am.setMode(AudioManager.MODE_IN_CALL);

                }

                // Speaker routing follows the new flag and is set only after the mode.
                am.setSpeakerphoneOn(speakerChecked);

            }
        });
        muteBtn = findViewById(R.id.mute);
        muteBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                AudioManager am = (AudioManager) getApplicationContext()
                        .getSystemService(Context.AUDIO_SERVICE);
                // The mute state comes from AudioManager, not from a field, so the button toggles
                // whatever the system reports. The mode is forced to in-call before that read.
                am.setMode(AudioManager.MODE_IN_CALL);
                if (!am.isMicrophoneMute()) {
                    am.setMicrophoneMute(true);
                    Drawable draw = getResources().getDrawable(R.drawable.mute_act);
                    muteBtn.setImageDrawable(draw);
                } else {
                    am.setMicrophoneMute(false);
                    Drawable draw = getResources().getDrawable(R.drawable.mute);
                    muteBtn.setImageDrawable(draw);
                }
            }
        });
    }

}
