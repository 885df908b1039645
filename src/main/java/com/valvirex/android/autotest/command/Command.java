package com.valvirex.android.autotest.command;

/**
 * This class is made to be the base class
 * for all commands send to AutoTestThread.
 */
public class Command {

}
