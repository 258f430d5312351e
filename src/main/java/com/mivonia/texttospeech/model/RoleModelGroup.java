package com.mivonia.texttospeech.model;

import org.mivonia.commonlibrary.model.RoleModel;

import java.io.Serializable;
import java.util.List;

/**
 * A group of voice roles as read from cfg/roles.json ({"roles":[...]}).
 */
public class RoleModelGroup implements Serializable {

    private List<RoleModel> roles;

    public List<RoleModel> getRoles() {
        return roles;
    }

    public void setRoles(List<RoleModel> roles) {
        this.roles = roles;
    }
}
