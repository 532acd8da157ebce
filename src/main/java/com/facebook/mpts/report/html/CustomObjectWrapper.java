/*
 * Wraps values for FreeMarker templates: enum constants become plain string scalars taken from
 * toString, and every other object is handed to a DefaultObjectWrapper built for the given
 * version.
 */
package com.facebook.mpts.report.html;

import freemarker.template.DefaultObjectWrapper;
import freemarker.template.DefaultObjectWrapperBuilder;
import freemarker.template.ObjectWrapper;
import freemarker.template.SimpleScalar;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;
import freemarker.template.Version;

class CustomObjectWrapper implements ObjectWrapper {

  private final DefaultObjectWrapper defaultObjectWrapper;

  CustomObjectWrapper(final Version version) {
    defaultObjectWrapper =
        new DefaultObjectWrapperBuilder(version)
            .build();
  }

  @Override
  public TemplateModel wrap(Object obj) throws TemplateModelException {
    // Enums are checked first, so a template sees an enum as the text of its toString rather than
    // as an object model.
    if (obj instanceof Enum) {
      return new SimpleScalar(obj.toString());
    }

    return defaultObjectWrapper.wrap(obj);
  }
}
