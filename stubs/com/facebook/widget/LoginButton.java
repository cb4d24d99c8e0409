// Stand-in for the Facebook SDK 3.x com.facebook.widget.LoginButton: a Button that, when clicked,
// opens a new active Session (its local token, see Session) and so reports it to the status
// callback set with setSessionStatusCallback.
package com.facebook.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

import java.util.List;

public class LoginButton extends Button {
    private Fragment fragment;
    private Session.StatusCallback callback;
    private List<String> readPermissions;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Log in with Facebook");
        }
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Session session = new Session(getContext());
                Session.setActiveSession(session);
                session.openForRead(new Session.OpenRequest(fragment).setPermissions(readPermissions)
                        .setCallback(callback));
            }
        });
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setSessionStatusCallback(Session.StatusCallback callback) {
        this.callback = callback;
    }

    public void setReadPermissions(List<String> readPermissions) {
        this.readPermissions = readPermissions;
    }
}
