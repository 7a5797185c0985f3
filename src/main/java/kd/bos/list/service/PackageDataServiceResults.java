package kd.bos.list.service;

import java.io.Serializable;

/**
 * What a list column service answers to a package-data request.
 */
public class PackageDataServiceResults implements Serializable {

    private static final long serialVersionUID = 1L;
}
