// Stand-in for the Facebook SDK 3.x com.facebook.Response: the (empty) answer a stand-in Request
// hands to its callback.
package com.facebook;

public class Response {
    Response() {
    }
}
