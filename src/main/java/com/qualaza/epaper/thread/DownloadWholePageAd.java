/*
 * A Thread subclass with no members, so running it does nothing.
 */
package com.qualaza.epaper.thread;

public class DownloadWholePageAd extends Thread {

}
