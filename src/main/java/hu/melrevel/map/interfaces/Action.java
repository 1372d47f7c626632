package hu.melrevel.map.interfaces;

// Callback action; subclasses override doAction
public class Action {

    public void doAction(){}
}
