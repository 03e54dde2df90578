/*
 * A Chaser identical in behaviour but starting with double base health.
 */
package com.elvator.spaceheist.threat.external;

public class ArmouredChaser extends Chaser {
    @Override
    public void initialise() {
        super.initialise();
        setHP(BASE_HP * 2);
    }
}
