// Stand-in for the Facebook SDK GraphUser: Facebook login is a sign-in service that is not rebuilt
// here. A signed-in user with id and name.
package com.facebook.model;

public class GraphUser {

    private final String id;
    private final String name;

    public GraphUser(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Only the id is offered; the SDK's GraphUser also has getName.
     */
    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "GraphUser{id=" + id + ", name=" + name + "}";
    }
}
