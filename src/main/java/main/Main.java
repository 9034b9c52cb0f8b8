package main;

import main.controllers.MainGuiPresenter;

public class Main {

    public static void main(String[] args) {
        new MainGuiPresenter().start();
    }
}
