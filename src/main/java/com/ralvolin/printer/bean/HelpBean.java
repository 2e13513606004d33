/*
 * Plain bean for one help grid cell: the title that is shown and also passed to the detail screen,
 * and its hint text.
 */
package com.ralvolin.printer.bean;

/**
 * 帮助页的一个格子：主题名和提示语
 */
public class HelpBean {

    private String name;
    private String content;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
