/*
 * A folder row passed between screens, made Serializable so it can travel as an intent extra.
 * getFolders sets newName equal to name; an edit changes newName, and updateFolder saves it.
 */
package com.calculator.vault.hide.lock.model;

import java.io.Serializable;

/**
 * A locked folder. newName is the name it is to get when it is edited.
 */
public class Folder implements Serializable {
    public int id;
    public String name;
    public String password;
    public String newName;

    public Folder(int id, String name, String password, String newName) {
        this.id = id;
        this.name = name;
        this.password = password;
        this.newName = newName;
    }
}
