package app.data;

import com.mivonia.texttospeech.model.RoleModelGroup;

import java.util.ArrayList;

import w9.a_2;

/**
 * Fixes ArrayList<RoleModelGroup> as a_2's type argument so RoleCache can parse cfg/roles.json.
 */
public class RoleGroupListToken extends a_2<ArrayList<RoleModelGroup>> {
}
