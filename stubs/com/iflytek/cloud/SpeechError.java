/*
 * Stand-in for the cloud speech service's error (see README.md, "Stand-ins"). The stand-in never
 * raises one.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {
}
