/*
 * Actions are built by reflection from their simple name, so a subclass needs an accessible
 * no-argument constructor.
 */
package xt.crm.mobi.c.base;

/**
 * An action of com.ev123.action: the Controller sets its controller, then runs it.
 */
public abstract class BaseAction {
    protected Controller controller;

    public abstract void actionRun(Object... obj);
}
