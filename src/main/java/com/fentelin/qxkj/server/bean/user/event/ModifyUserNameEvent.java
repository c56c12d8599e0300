package com.fentelin.qxkj.server.bean.user.event;

/**
 * The signed-in user's name was changed.
 */
public class ModifyUserNameEvent {

    private String name;

    public ModifyUserNameEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
