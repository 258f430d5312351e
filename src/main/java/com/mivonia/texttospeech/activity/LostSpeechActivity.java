/*
 * Declares an activity that adds nothing to BaseActivity's behavior.
 */
package com.mivonia.texttospeech.activity;

public class LostSpeechActivity extends BaseActivity {
}
