/*
 * Passes when the default parent has one or more child vertices, so only the count matters, not
 * the contents.
 */
package model.validators.impl;

import locale.LocaleFactory;

import main.structures.Graph;

import model.validators.GraphValidator;

public class NotEmptyValidator implements GraphValidator {
    @Override
    public boolean validate(Graph graph) {
        Object[] all = graph.getChildVertices(graph.getDefaultParent());
        return all.length!=0;
    }

    @Override
    public String getDescription() {
        return LocaleFactory.getCaption("graph_validation_the_graph_cannot_be_empty");
    }
}
