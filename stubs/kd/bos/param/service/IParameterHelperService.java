// Stand-in for the platform's parameter helper service: the sample host has one org tree, rooted at the context's org.
package kd.bos.param.service;

import kd.bos.context.RequestContext;

public interface IParameterHelperService {
    long getParamRootOrgId();

    public static class StandIn implements IParameterHelperService {
        @Override
        public long getParamRootOrgId() {
            return RequestContext.get().getOrgId();
        }
    }
}
