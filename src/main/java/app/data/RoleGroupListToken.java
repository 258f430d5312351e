package app.data;

import com.mivonia.texttospeech.model.RoleModelGroup;

import java.util.ArrayList;

import com.google.gson.reflect.TypeToken;

/**
 * Fixes ArrayList<RoleModelGroup> as TypeToken's type argument so RoleCache can parse cfg/roles.json.
 */
public class RoleGroupListToken extends TypeToken<ArrayList<RoleModelGroup>> {
}
