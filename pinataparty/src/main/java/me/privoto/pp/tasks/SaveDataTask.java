/*
 * Runs saveData on the single PinataParty instance each time it is scheduled.
 */
package me.privoto.pp.tasks;

import me.privoto.pp.PinataParty;

public class SaveDataTask implements Runnable {
    @Override
    public void run() {
        PinataParty.getInstance().saveData();
    }
}
