package app.data;

import com.mivonia.texttospeech.model.MusicModelGroup;

import java.util.ArrayList;

import com.google.gson.reflect.TypeToken;

/**
 * Fixes ArrayList<MusicModelGroup> as TypeToken's type argument so MusicCache can parse cfg/music.json.
 */
public class MusicGroupListToken extends TypeToken<ArrayList<MusicModelGroup>> {
}
