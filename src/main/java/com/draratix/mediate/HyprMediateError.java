/*
 * Immutable error value passed from adapters toward listeners, holding a category, a short title
 * and a detail text; its constructor is package-private, so only code in this package can create
 * one.
 */
package com.draratix.mediate;

public final class HyprMediateError {
    private final ErrorType type;
    private final String title;
    private final String description;

    HyprMediateError(ErrorType type, String title, String description) {
        this.type = type;
        this.title = title;
        this.description = description;
    }

    public enum ErrorType {
        REWARD_ERROR("Failed to deliver reward"),
        AD_ERROR("Failed to display ad");

        private String description;

        ErrorType(String description) {
            this.description = description;
        }

        @Override
        public String toString() {
            // The enum prints its readable text, so the error's toString shows, for example,
            // type=Failed to display ad rather than AD_ERROR.
            return this.description;
        }
    }

    public String errorDescription() { return this.description; }

    public String errorTitle() { return this.title; }

    public ErrorType errorType() { return this.type; }

    @Override
    public String toString() {
        return "< type=" + this.errorType() + ", title=" + this.errorTitle() + ", description=" + this.errorDescription() + " >";
    }
}
