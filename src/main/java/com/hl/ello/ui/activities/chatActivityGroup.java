/*
 * Makes the chat screen open GroupInfoActivity as its info screen and leaves all other chat
 * behaviour to ChatActivity.
 */
package com.hl.ello.ui.activities;

/**
 * A group conversation: the chat screen whose info menu opens the group's members.
 */
public class chatActivityGroup extends ChatActivity {

    @Override
    protected Class<?> infoActivity() {
        return GroupInfoActivity.class;
    }
}
