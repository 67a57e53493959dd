package com.dortera.yst.core.exception.web;

import javax.servlet.http.HttpServletRequest;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping(value = "/common")
public class ExceptionsController {

    @Autowired
    private HttpServletRequest request;

    /**
     * Rethrows the exception stored in the request attribute so that the global exception handling processes it.
     * @throws Exception
     */
    @RequestMapping("/exceptions")
    public void exceptionsRethrow() throws Exception {
        // The attribute must hold an Exception. If it is absent, throwing null raises a
        // NullPointerException, and any other type fails the cast.
        throw (Exception)request.getAttribute("global_exception_attr");
    }
}
