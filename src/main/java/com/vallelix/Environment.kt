package com.vallelix

/** Settings of this build: whether it is a development build, and the server's address. */
class Environment(val isDevelopmentBuild: Boolean, val apiBaseUrl: String)
