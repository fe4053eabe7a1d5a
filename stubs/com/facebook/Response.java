// Stand-in for the Facebook SDK 3 (a sign-in service that is not rebuilt here): a request's answer.
package com.facebook;

public class Response {
}
