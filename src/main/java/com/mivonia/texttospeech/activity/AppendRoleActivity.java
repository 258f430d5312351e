/*
 * Configures the shared role-selection screen to show the play and downloaded buttons but not
 * gender, description or language, and returns the chosen role's id to the caller.
 */
package com.mivonia.texttospeech.activity;

import android.content.Intent;

import com.mivonia.texttospeech.R;

import org.mivonia.commonlibrary.model.RoleModel;

public class AppendRoleActivity extends BaseSelectRoleActivity {
    @Override
    public String getScreenTitle() {
        return getString(R.string.title_activity_select_role);
    }

    @Override
    public boolean isShowGender() {
        return false;
    }

    @Override
    public boolean isShowDescription() {
        return false;
    }

    @Override
    public boolean isShowPlayButton() {
        return true;
    }

    @Override
    public boolean isShowLanguage() {
        return false;
    }

    @Override
    public boolean isShowDownloadedButton() {
        return true;
    }

    /**
     * Puts the role's id under the key role_id, sets RESULT_OK and finishes the activity.
     */
    public void returnSelectedRole(RoleModel roleModel) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("role_id", roleModel.getId());
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
