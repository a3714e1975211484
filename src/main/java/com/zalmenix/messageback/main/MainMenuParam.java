package com.zalmenix.messageback.main;

/**
 * One row of the side menu: the screen it opens, its title and icon, the unread badge count and
 * whether it is the screen shown (state 1).
 */
public class MainMenuParam {
    int screen;
    String title;
    int icon;
    int new_alarm;
    int state;

    public MainMenuParam(int screen, String title, int icon) {
        this.screen = screen;
        this.title = title;
        this.icon = icon;
    }

    public int getScreen() {
        return screen;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public int getNew_alarm() {
        return new_alarm;
    }

    public void setNew_alarm(int new_alarm) {
        this.new_alarm = new_alarm;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
