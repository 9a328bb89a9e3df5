package com.vallelix

/** Settings of this build: whether it is a development build. */
class Environment(val isDevelopmentBuild: Boolean)
