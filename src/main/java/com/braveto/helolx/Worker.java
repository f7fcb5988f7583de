package com.braveto.helolx;

/**
 * Waits for a process (a ping) and keeps its exit code; exit stays null until the process ends.
 */
public class Worker extends Thread {
    private final Process process;
    public volatile Integer exit;

    public Worker(Process process) {
        this.process = process;
    }

    @Override
    public void run() {
        try {
            exit = process.waitFor();
        } catch (InterruptedException ignore) {
        }
    }
}
