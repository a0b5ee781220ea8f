/*
 * Starts one stub before the first test of a subclass and stops it after the last; the field is
 * static and writable, so tests can replace it.
 */
package de.valmerel.tippspiel;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Base of the test classes that share one stub, started on a fresh copy of the shipped data. */
public abstract class MitStub {
    static Stub stub;

    @BeforeClass
    public static void stubStarten() throws Exception {
        stub = Stub.starten();
    }

    @AfterClass
    public static void stubStoppen() throws Exception {
        stub.stoppen();
    }
}
