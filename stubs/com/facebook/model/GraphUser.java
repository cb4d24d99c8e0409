// Stand-in for the Facebook SDK 3.x com.facebook.model.GraphUser: the user a stand-in /me request
// returns (the session's stand-in user id).
package com.facebook.model;

public interface GraphUser {
    String getId();
}
