package app.data;

import com.mivonia.texttospeech.model.MusicModelGroup;

import java.util.ArrayList;

import w9.a_2;

/**
 * Fixes ArrayList<MusicModelGroup> as a_2's type argument so MusicCache can parse cfg/music.json.
 */
public class MusicGroupListToken extends a_2<ArrayList<MusicModelGroup>> {
}
