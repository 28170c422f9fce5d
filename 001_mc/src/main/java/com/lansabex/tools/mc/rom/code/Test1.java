/*
 * main starts an external command and prints "AA" once the process has launched; a command that
 * cannot be started prints a stack trace instead.
 */
package com.lansabex.tools.mc.rom.code;

import java.io.IOException;

public class Test1 {
    public static void main(String[] args) {
        try {
            // exec returns without waiting for the process, and null arguments inherit the
            // environment and working directory.
            Runtime.getRuntime().exec("sfsafd", null, null);
            System.out.println("AA");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    private void abc(boolean... bool) {
        System.out.println("bool: " + bool);
        System.out.println("bool: " + bool.length);
        for(boolean b: bool) {
            System.out.println("b: " + b);
        }
    }
}
