// Stand-in for Firebase Auth's AuthResult (a sign-in service, not rebuilt here): the outcome of a sign-in.
package com.google.firebase.auth;

public class AuthResult {
}
