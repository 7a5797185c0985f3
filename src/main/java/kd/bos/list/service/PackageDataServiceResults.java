/*
 * What a list column service answers to a package-data request; it has no members of its own here.
 */
package kd.bos.list.service;

import java.io.Serializable;

/**
 * What a list column service answers to a package-data request.
 */
public class PackageDataServiceResults implements Serializable {

    private static final long serialVersionUID = 1L;
}
